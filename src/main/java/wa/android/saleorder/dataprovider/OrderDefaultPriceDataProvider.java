/*
 * Sends a prepared request while showing a progress dialog. On the reply it fills a receipt detail
 * from getOrderDefault and writes queryCommodityPrice results into the caller's CommodityDetail
 * objects. It then opens ConfirmorderActivity with both in the bundle. request stores the bundle,
 * list and dialog that onRequested reads. A non-zero flag or a runtime error shows a toast and
 * stops without navigation, and onRequestFailed only closes the dialog.
 */
package wa.android.saleorder.dataprovider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import wa.android.common.App;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WAReqComponentVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.activity.ConfirmorderActivity;

public class OrderDefaultPriceDataProvider implements RequestListener{
	private Dialog progress;
	private Context context;
	private Handler handler;
	private List<CommodityDetail> clist;
	private Bundle bundle;
	/**
	 * new Handler() binds to the calling thread's looper, and toasts are posted to that looper.
	 */
	public OrderDefaultPriceDataProvider(Context context) {
		this.context = context;
		handler = new Handler();
	}
	/**
	 * The list is kept, not copied, so price updates land in the caller's own objects.
	 */
	public void request(Bundle b,List<CommodityDetail> list,Dialog pg,WARequestVO req){
		bundle=b;
		req.setRequestListener(this);
		App.getNetworkInstance().request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, req);
		clist=list;
		progress=pg;
		progress.show();
	}
	@Override
	public void onRequested(WARequestVO req) {
		WAReqComponentVO reqComponentVO = req.getReqComponentVO("WA00030");
		OrderReceiptsDetail oddetail=new OrderReceiptsDetail();
		// The dialog is dismissed before any checks, so every reply path closes it.
		progress.dismiss();
		for (WAReqActionVO actionVO : reqComponentVO.actionList) 
		{
			WAResActionVO resActionVO = actionVO.resActionVO;
			if (resActionVO == null)
				continue;
			// A non-zero flag stops all processing, even after earlier actions succeeded, and no
			// activity starts.
			if (resActionVO.flag != 0)
			{
				if (resActionVO.desc != null)
					toast(resActionVO.desc);
				return;
			}
			try
			{
				if ("getOrderDefault".equals(resActionVO.actiontype))
				{
					// Only eight receipt fields are filled here; total, customername, aareaid,
					// date and remark stay null.
					Map<String,Object> resMap = (Map) resActionVO.responseList.get(0).returnValue.get(0);
					Map<String,String> rdMap =(Map<String,String>) resMap.get("orderdefault");
					oddetail.addressid=rdMap.get("addressid");
					oddetail.addressname=rdMap.get("addressname");
					oddetail.invoicehead=rdMap.get("invoicehead");
					oddetail.invoiceid=rdMap.get("invoiceid");
					oddetail.sid=rdMap.get("sid");
					oddetail.sname=rdMap.get("sname");
					oddetail.tid=rdMap.get("tid");
					oddetail.tname=rdMap.get("tname");

				}
				else if ("queryCommodityPrice".equals(resActionVO.actiontype)) {
					
					
					Map<String,Object> resMap = (Map) resActionVO.responseList.get(0).returnValue.get(0);
					Map<String,Object> rdMap =(Map<String, Object>) resMap.get("commodityprice");
					List<Map<String, String>> pricelist= (List<Map<String, String>>) rdMap.get("ordercommodity");
					// Each price entry updates only the first commodity with an equal id. For
					// example, entry {id A1, price 12.50} against ids A0, A1 updates the second
					// and stops. Unmatched commodities keep their old prices.
					for (Map<String, String> map : pricelist) {
						for (CommodityDetail commodityDetail : clist) {
							String tempid=map.get("id");
							if (tempid.equals(commodityDetail.id)) {
								commodityDetail.priceacc=map.get("accuracy");
								commodityDetail.price =map.get("price");
								commodityDetail.currency=map.get("currency");
								break;
							}
						}
					}
				}

			} catch (RuntimeException e)
			{
				// Failed casts, missing maps and price entries without an id end here. Prices
				// already written stay in clist.
				e.printStackTrace();
				toast(context.getString(R.string.dataError));
				return;	
			}
		}
		// Without a getOrderDefault result, an empty OrderReceiptsDetail is sent.
		Intent intent = new Intent(context, ConfirmorderActivity.class);
		bundle.putSerializable("commodityList", (Serializable) clist);
		bundle.putSerializable("receiptinfo", oddetail);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	@Override
	public void onRequestFailed(int code) {
		progress.dismiss();
	}
	private void toast(final String mes) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
			}
		});

	}

}
