/*
 * Stores Serializable objects as private files in the app's internal storage and reads them back.
 * getInstance lazily creates a shared instance, but its Context stays null until init is called.
 * writeCache, readCache and isCacheExist all use that Context, so init must run first. writeCache
 * writes one object per file name and replaces any earlier file. readCache checks that the file
 * exists, deserializes it and casts the result to T, returning null when the file is absent or
 * reading fails.
 */
package com.tallelin.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本文件着重于处理序列化和反序列化之间的转化
 */
public class FileUtils {

	/** 全局日志标签 */
	private static final String TAG = FileUtils.class.getSimpleName();

	/** 上下文 */
	private Context mContext = null;

	/** 工具类实例对象 */
	private static FileUtils instance;

	/** 私有化 */
	private FileUtils() {
	}

	public static synchronized FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}

		return instance;
	}

	/**
	 * 初始化上下文
	 */
	public void init(Context _context) {
		// Whatever object init is called on becomes the shared instance, so later getInstance
		// calls return that object.
		instance = this;
		instance.mContext = _context;
	}

	/**
	 * 写入缓存
	 * @param ser
	 * @param fileName
	 */
	public void writeCache(Serializable ser, String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			LogUtils.d(TAG, "write to cache");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取缓存
	 * @param fileName
	 *            缓存内容
	 * @return
	 */
	public <T> T readCache(String fileName, Class<T> cls) {
		T t = null;
		if (isCacheExist(fileName)) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = mContext.openFileInput(fileName);
				ois = new ObjectInputStream(fis);
				LogUtils.d(TAG, "read from cache");
				// cls is never consulted, and the cast is unchecked, so an object of another type
				// fails only where the caller uses the result.
				t = (T) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				// 反序列化失败 - 删除缓存文件
				if (e instanceof InvalidClassException) {
					// An InvalidClassException means the stored class no longer matches the
					// current one. Deleting the file makes the next read return null instead of
					// failing the same way again.
					File file = mContext.getFileStreamPath(fileName);
					file.delete();
				}
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return t;
	}

	/**
	 * 是否存在
	 * @param fileName
	 * @return
	 */
	public boolean isCacheExist(String fileName) {
		boolean exist = false;
		File data = mContext.getFileStreamPath(fileName);
		if (data.exists()) {
			exist = true;
		}
		return exist;
	}

}
