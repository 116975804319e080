/*
 * Renders each order as a list row and wires its action buttons, with the stage field choosing
 * which set of buttons the row shows. In stage 1 the pay, cancel, confirm-receipt and reject
 * buttons are shown, and each is enabled or greyed out from the order's state, pay way and pay
 * state; in stage 2 only the review button is shown. Button clicks either start another activity
 * with the order's details or open a confirmation dialog. Confirming a dialog sends an order-state
 * change to the server through orderState. Click handlers look up the order by position in
 * getItemdatas() when they run, rather than reading the shared rowdata field.
 */
package com.quavavex.tadpole.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.activity.OrderAssess;
import com.quavavex.tadpole.activity.PaymentActivity;
import com.quavavex.tadpole.activity.RejectionActivity;
import com.quavavex.tadpole.bean.MyOrderRequest;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;

import java.util.HashMap;
import java.util.Map;

public class MyOrderAdapter extends BaseListAdaper<MyOrderRequest> {
	/**
	 * Overwritten on every getView call, so after binding it holds whichever row was bound last;
	 * handlers therefore re-read their own order by position.
	 */
	MyOrderRequest rowdata = null;

	/**
	 * Selects the button set in getView: 1 is the default, and 2 is the other handled value. For
	 * any other value neither branch runs, so a recycled row keeps the buttons of the order it
	 * last showed.
	 */
	int stage = 1;

	Context context;

	public MyOrderAdapter(Context context) {
		this.context = context;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		View itemview = null;
		try {
			LayoutInflater inflater = this.getLayoutInflater(parentView);
			if (convertView == null) {
				itemview = inflater.inflate(R.layout.item_listdingdan, null);
			} else {
				itemview = convertView;
			}

			/* 获得列表节点数据 */
			rowdata = (MyOrderRequest) getItem(position);

			AQuery helper = new AQuery(itemview);
			
			/*设置时间*/
			final String time=rowdata.getPredictArrDate();
			// A null time empties the view, so a recycled row does not keep another order's time.
			if(time!=null){
				helper.id(R.id.tv_timee).text(time);
			} else {
				helper.id(R.id.tv_timee).text("");
			}
			
			helper.id(R.id.tv_haomaa).text(rowdata.getCode());
			helper.id(R.id.tv_mingchengg).text(rowdata.getName());
			helper.id(R.id.tv_jiagee).text("￥" + rowdata.getMoney());
			helper.id(R.id.tv_yuann).text("￥" + rowdata.getTip());
			// 积分
			helper.id(R.id.tv_jifenn).text(rowdata.getIntegral() + "分");
			
			/*拨打电话*/
		   final String phone=rowdata.getPhone();
		   helper.id(R.id.ima_phone).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 createKefuDia(phone);
			}
		});
		   
			// 进程
			int type = rowdata.getState();
			// Maps state codes 1 to 5 to a progress label. Any other code leaves tv_jincheng
			// unchanged, so a recycled row keeps its previous label.
			switch (type) {
			case 1:
				helper.id(R.id.tv_jincheng).text("未发货");
				break;
			case 2:
				helper.id(R.id.tv_jincheng).text("已发货");
				break;
			case 3:
				helper.id(R.id.tv_jincheng).text("已完成");
				break;
			case 4:
				helper.id(R.id.tv_jincheng).text("拒收");
				break;
			case 5:
				helper.id(R.id.tv_jincheng).text("订单取消");
				break;
			default:
				break;
			}

			// 在线或者货到付款
			int payway = rowdata.getPayWay();
			String payWayText = null;
			if (payway == 1) {
				payWayText = "在线支付";
			} else if (payway == 2) {
				payWayText = "货到付款";
			}

			// 是否已经付款
			int payState = rowdata.getPayState();
			if (rowdata.getPayState() == 1 && payway == 1) {
				payWayText += "  (未支付)";
			} else if (rowdata.getPayState() == 2 && payway == 1) {
				payWayText += "  (已支付)";
			}
			helper.id(R.id.tv_zaixian).text(payWayText);

			/* 设置页面按钮状态 进行中tv 无按钮tv 设置全部按钮 */
			// 设置全部按钮

			if (stage == 1) {
				helper.id(R.id.btn_pingjia).visibility(View.GONE);

				helper.id(R.id.btn_zhifu1).visibility(View.VISIBLE);
				helper.id(R.id.btn_cancle1).visibility(View.VISIBLE);
				helper.id(R.id.btn_queren_address1).visibility(View.VISIBLE);
				helper.id(R.id.btn_jushou1).visibility(View.VISIBLE);

				// 支付按钮
				if (payway == 1 && payState == 1) {
					helper.id(R.id.btn_zhifu1).clickable(true).background(R.drawable.ic_pingbtn)
							.textColor(context.getResources().getColor(R.color.map_greed))
							.clicked(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intentzf = new Intent();
									intentzf.setClass(context, PaymentActivity.class);
									intentzf.putExtra("order", getItemdatas().get(position));
									context.startActivity(intentzf);
								}
							});
				} else {
					helper.id(R.id.btn_zhifu1).clickable(false).background(R.drawable.ic_hui).textColor(context.getResources().getColor(R.color.tv_hui));
				}

				// 订单取消按钮
				if (type == 1) {
					helper.id(R.id.btn_cancle1).clickable(true).background(R.drawable.ic_toubtn)
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									createDia("", position);
								}
							});
				} else {
					helper.id(R.id.btn_cancle1).clickable(false).background(R.drawable.ic_hui);
				}

				// 订单确定收货按钮
				if ((type == 2 && payState == 2 && payway == 1) || (type == 2 && payway == 2)) {
					helper.id(R.id.btn_queren_address1).clickable(true).background(R.drawable.ic_toubtn)
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									createShouHou("", position);
								}
							});
				} else {
					helper.id(R.id.btn_queren_address1).clickable(false).background(R.drawable.ic_hui);
				}
				
				// 拒收按钮
				if (( type == 2 && payway == 2)
						|| (payway == 1 && payState == 2 && type == 2)) {
					helper.id(R.id.btn_jushou1).clickable(true).background(R.drawable.ic_toubtn)
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentjushou = new Intent(context, RejectionActivity.class);
									intentjushou.putExtra("orderId", getItemdatas().get(position).getOrderId());
									intentjushou.putExtra("code", getItemdatas().get(position).getCode());
									intentjushou.putExtra("name", getItemdatas().get(position).getName());
									intentjushou.putExtra("money", getItemdatas().get(position).getMoney());
									intentjushou.putExtra("payWay", getItemdatas().get(position).getPayWay());
									// State 4 marks this launch of RejectionActivity as a
									// rejection; the cancel dialog opens the same activity with
									// state 5.
									intentjushou.putExtra("state", 4);
									context.startActivity(intentjushou);
								}
							});
				} else {
					helper.id(R.id.btn_jushou1).clickable(false).background(R.drawable.ic_hui);
				}

			} else if (stage == 2) {
				helper.id(R.id.btn_zhifu1).visibility(View.GONE);
				helper.id(R.id.btn_cancle1).visibility(View.GONE);
				helper.id(R.id.btn_queren_address1).visibility(View.GONE);
				helper.id(R.id.btn_jushou1).visibility(View.GONE);
				// 评价和追评按钮
				if (type == 5 || type == 4) {
					helper.id(R.id.btn_pingjia).visibility(View.GONE);
				} else {
					helper.id(R.id.btn_pingjia).visibility(View.VISIBLE);
				}

				int cId = rowdata.getcId();
				// A cId of 0 gives an active button that opens OrderAssess for this order. Any
				// other value shows a greyed, non-clickable button labelled as already reviewed.
				switch (cId) {
				case 0:
					helper.id(R.id.btn_pingjia).text("评价").clickable(true)
							.background(R.drawable.ic_pingbtn)
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, OrderAssess.class);
									intent.putExtra("orderId", getItemdatas().get(position).getOrderId());
									context.startActivity(intent);
								}
							});
					break;
				default:
					helper.id(R.id.btn_pingjia).text("已评价").clickable(false)
							.background(R.drawable.ic_hui);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}

	/**
	 * Builds a remote call for WsConnection.ORDERSTATE whose parameters are the order's id and the
	 * new state, then sends it through BusinessProcesser.sendMessage. A null order sends nothing,
	 * and the adapter's list data is not changed here.
	 */
	void orderState(MyOrderRequest req, int state) {
		if (req != null) {
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.ORDERSTATE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderId", req.getOrderId());
			map.put("state", state);
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, context, null);
		}
	}

	/**
	 * Asks the user to confirm a cancellation. An order already paid online (payway 1, payState 2)
	 * goes to RejectionActivity with state 5. Any other order is sent straight to orderState with
	 * state 5.
	 */
	public void createDia(String reason, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("您确定要取消订单么？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* 判断时候已支付，如果已支付则跳转退款页面 */
				MyOrderRequest req = getItemdatas().get(position);
				if (req.getPayWay() == 1 && req.getPayState() == 2) {
					// 跳转页面
					Intent intentjushou = new Intent(context, RejectionActivity.class);
					intentjushou.putExtra("orderId", getItemdatas().get(position).getOrderId());
					intentjushou.putExtra("code", getItemdatas().get(position).getCode());
					intentjushou.putExtra("name", getItemdatas().get(position).getName());
					intentjushou.putExtra("money", getItemdatas().get(position).getMoney());
					intentjushou.putExtra("payWay", getItemdatas().get(position).getPayWay());
					intentjushou.putExtra("state", 5);
					context.startActivity(intentjushou);
				} else {
					orderState(req, 5);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer; Android requires the
	 * CALL_PHONE permission for this.
	 */
	void createKefuDia(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("确定拨打电话？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * On confirmation, sends state 3 for the order at this position, the state whose label reads
	 * completed.
	 */
	public void createShouHou(String reason, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("您确定要收货吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				orderState(getItemdatas().get(position), 3);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
