/*
 * Shows a refund list built from fixed BeanRefund entries through MyAdapterRefund.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.adapter.MyAdapterRefund;
import com.quavavex.tadpole.bean.BeanRefund;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款列表页
 * 
 * **/
public class RefundActivity extends BaseActivity {

	private ListView mListView;
	private List<BeanRefund> mDatas;
	private MyAdapterRefund mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_refund);

		// initDatas must run first because it creates mAdapter; initView hands that adapter to the
		// ListView, and in the reverse order it would get null.
		initDatas();
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.id_listview);
		mListView.setAdapter(mAdapter);
	}

	private void initDatas() {
		mDatas = new ArrayList<BeanRefund>();

		// All four entries use identical constructor values, so the list shows four identical
		// rows.
		BeanRefund bean = new BeanRefund("242-342-4424", "21\u052a", "\u03b4\ufffd\ufffd\ufffd\ufffd", "2015/5/11");
		mDatas.add(bean);

		bean = new BeanRefund("242-342-4424", "21\u052a", "\u03b4\ufffd\ufffd\ufffd\ufffd", "2015/5/11");
		mDatas.add(bean);

		bean = new BeanRefund("242-342-4424", "21\u052a", "\u03b4\ufffd\ufffd\ufffd\ufffd", "2015/5/11");
		mDatas.add(bean);

		bean = new BeanRefund("242-342-4424", "21\u052a", "\u03b4\ufffd\ufffd\ufffd\ufffd", "2015/5/11");
		mDatas.add(bean);

		mAdapter = new MyAdapterRefund(this, mDatas);

	}

}
