/*
 * Empty base type that makes each subclass Serializable.
 */
package com.tallelin.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
