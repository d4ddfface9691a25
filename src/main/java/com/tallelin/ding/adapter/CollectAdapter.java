/*
 * Binds collected entries to rows showing a title, a thumbnail and a close icon, and lets the user
 * remove an entry from the collection. A tap on the close icon opens a yes/no dialog. Only a yes
 * sends the delete request, and only a successful answer removes the row, records the removed id
 * in state shared through MyApplication and refreshes the list. The list given to the constructor
 * is used directly, so removals also shrink the caller's list.
 */
package com.tallelin.ding.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelin.base.MyApplication;
import com.tallelin.base.ResultEntity;
import com.tallelin.base.utils.GsonUtils;
import com.tallelin.ding.R;
import com.tallelin.ding.api.CollectApi;
import com.tallelin.ding.entity.CollectEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List<CollectEntity> mData;
	private LayoutInflater inflater;
	private int mWid;
	private Dialog noticeDialog;
	/**
	 * Ids of every entry removed through this adapter, in the order the server confirmed them; it
	 * is never cleared, so it grows with each removal.
	 */
	private List<String> mId = new ArrayList<String>();
	/**
	 * Holds only the key mPosition, mapped to the same mId list instance, and is handed whole to
	 * the application after each removal.
	 */
	private Map<Integer, List<String>> mList = new HashMap<Integer, List<String>>();
	private int mPosition;

	public CollectAdapter(Context context, List<CollectEntity> data, int wid,
			int position) {
		// A null list is swapped for an empty one, so getCount returns 0 and later calls need no
		// null checks.
		if (data == null) {
			this.mData = new ArrayList<CollectEntity>();
		} else {
			this.mData = data;
		}
		this.mPosition = position;
		this.mWid = wid;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is first inflated, and recycled rows reuse them,
		// which is why the close icon carries the row position in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_collect_item, null);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_collect_item);
			holder.mIvPicture = (ImageView) convertView
					.findViewById(R.id.iv_collect_item);
			holder.mIvClose = (ImageView) convertView
					.findViewById(R.id.iv_collect_close);

			ViewGroup.LayoutParams mLpPicture = holder.mIvPicture
					.getLayoutParams();
			mLpPicture.width = mWid;
			// The picture keeps a 2:1 shape: a width of 710 px gives a height of 355 px.
			mLpPicture.height = (int) (mWid * 0.5);
			setClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTvName
				.setText(mData.get(position).getTitle() == null ? ""
						: mData.get(position).getTitle());
		ImageLoader.getInstance().displayImage(
				mData.get(position).getThumb(), holder.mIvPicture);
		// Set on every bind, since a recycled row would otherwise still carry the position of the
		// entry it showed before.
		holder.mIvClose.setTag(position);
		return convertView;
	}

	public class ViewHolder {
		private TextView mTvName;
		private ImageView mIvPicture;
		private ImageView mIvClose;
	}

	public void isDialog(final int position) {
		// The tapped row is taken now: another removal may shift the list before this one's answer.
		final CollectEntity entity = mData.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
				.setTitle("取消收藏").setMessage("是否取消收藏？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				CollectApi.connectCollectDelete(entity.getId()
						, ((MyApplication) context.getApplicationContext()).getUid()
						, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						ResultEntity result = GsonUtils.getInstance()
								.fromJson(json, ResultEntity.class);
						// A body that does not parse or that reports failure leaves the list
						// untouched and only shows a toast.
						if (result != null
								&& result.isSuccess()) {
							mId.add(String.valueOf(entity.getId()));
							mList.put(mPosition, mId);
							((MyApplication) context.getApplicationContext()).setmListId(mList);
							// Removing by object rather than by index takes out the entry that was
							// asked about.
							mData.remove(entity);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "取消收藏失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(context, "取消收藏失败！", Toast.LENGTH_SHORT)
						.show();
					}
				});
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	private void setClickListener(ViewHolder holder) {
		holder.mIvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer that getView stored for the row currently bound to this
				// icon.
				int pos = (Integer) v.getTag();
				isDialog(pos);
			}
		});
	}
}
