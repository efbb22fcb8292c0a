/*
 * Shows the credit figures that arrive with the launching intent. initData unpacks the serialized
 * "creditDetail" map, walking creditsum, creditregion, plinegroup, cmodegroup and credit, into a
 * tree of region, product-line, mode-group and credit objects held in regionList. initView then
 * flattens that tree onto one panel: a parent row for each region, a group row for each product
 * line, and a detail row for each mode group showing remaining and used amounts. initData must run
 * before initView.
 */
package wa.android.salesorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.saleorder.data.CreditDetail;
import wa.android.saleorder.data.RegionalCreditDetail;
import wa.android.saleorder.data.cGroupCreditDetail;
import wa.android.saleorder.data.pLineCreditDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.view.CreditDetailItem;
import wa.android.salesorder.view.CreditGroupItem;
import wa.android.salesorder.view.CreditParentItem;

public class CreditDetailActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout mainPanel;
	/**
	 * Filled once by initData and read by initView; it starts empty, so a missing creditsum or
	 * creditregion leaves only the title bar on screen.
	 */
	private List<RegionalCreditDetail> regionList=new ArrayList<RegionalCreditDetail>();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditdetail);
		
		// Order matters: initView builds its rows from regionList, so calling it first would show
		// no rows.
		initData();
		initView();
	}
	private void initData(){
		@SuppressWarnings("unchecked")
		HashMap<String, Object> dataMap=(HashMap<String, Object>)this.getIntent().getSerializableExtra("creditDetail");	
		HashMap<String, Object> sumMap=(HashMap<String, Object>)dataMap.get("creditsum");
		if(sumMap!=null){
			// The raw maps; the converted regions go into the regionList field.
			List<HashMap<String, Object>> regionMaps=(List)sumMap.get("creditregion");
			if(regionMaps!=null){
				// Each region map becomes one RegionalCreditDetail, and its lineList, groupList
				// and creditList children keep the order of the source lists.
				for (HashMap<String, Object> regionTemp : regionMaps) {
					RegionalCreditDetail detail=new RegionalCreditDetail();
					detail.crgname=(String)regionTemp.get("crgname");
					detail.ssname=(String)regionTemp.get("ssname");
					List<HashMap<String, Object>> plineList=(List<HashMap<String, Object>>)regionTemp.get("plinegroup");
					for (HashMap<String, Object> plineTemp : plineList) {
						pLineCreditDetail pldetail=new pLineCreditDetail();
						pldetail.pline=(String)plineTemp.get("pline");
						List<HashMap<String, Object>> cmodeList=(List<HashMap<String, Object>>)plineTemp.get("cmodegroup");
						for (HashMap<String, Object> cmodeTemp : cmodeList) {
							cGroupCreditDetail cgDetail=new cGroupCreditDetail();
							cgDetail.cmode=(String)cmodeTemp.get("cmode");
							List<HashMap<String, String>> creditList=(List<HashMap<String, String>>)cmodeTemp.get("credit");
							for (HashMap<String, String> creditTemp : creditList) {
								CreditDetail creditDetail=new CreditDetail();
								creditDetail.lastshow=creditTemp.get("lastshow");
								creditDetail.accurancy=creditTemp.get("accurancy");
								creditDetail.creditlast=creditTemp.get("creditlast");
								creditDetail.creditsum=creditTemp.get("creditsum");
								creditDetail.creditused=creditTemp.get("creditused");
								creditDetail.currency=creditTemp.get("currency");	
								creditDetail.usedshow=creditTemp.get("usedshow");
								cgDetail.creditList.add(creditDetail);
							}
							pldetail.groupList.add(cgDetail);
						}
						detail.lineList.add(pldetail);
					}
					this.regionList.add(detail);
				}
			}
		}
		
		
		//转 成List<RegionalCreditDetail>;
	}	
	private void initView(){
		((TextView)findViewById(R.id.title_name)).setText(R.string.title_credit);
		Button button=(Button)findViewById(R.id.title_leftbutton);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		
		mainPanel=((LinearLayout)findViewById(R.id.activity_creditdetail_mainpanel));  

		for (RegionalCreditDetail rDetail : regionList) {
			CreditParentItem item=new CreditParentItem(this);
			// A region row reads as "crgname:ssname"; through string concatenation a null part
			// shows as "null".
			item.setName(rDetail.crgname+":"+rDetail.ssname);
			mainPanel.addView(item);
			
			for(int m=0;m<rDetail.lineList.size();m++){
				pLineCreditDetail pdetail=rDetail.lineList.get(m);
				
				CreditGroupItem gitem=new CreditGroupItem(this);
				gitem.setName(pdetail.pline);
				mainPanel.addView(gitem);
				
				for(int i=0;i<pdetail.groupList.size();i++){
					cGroupCreditDetail gdetail=pdetail.groupList.get(i);
					CreditDetailItem citem=new CreditDetailItem(this);
					String cmode="";//返回数据时，键名可能没有。
					if(gdetail.cmode!=null)
						cmode=gdetail.cmode;
					citem.setName(cmode);
					
					// These defaults keep the text readable when a key is absent: no currency text
					// and zero amounts.
					String currency="";
					String lastshow="0";
					String usedshow="0";
					// Only the first credit entry of a group is read for display; later entries
					// are parsed but never shown.
					if(gdetail.creditList.get(0).currency!=null)
						currency=gdetail.creditList.get(0).currency;
					if(gdetail.creditList.get(0).lastshow!=null)
						lastshow=gdetail.creditList.get(0).lastshow;
					if(gdetail.creditList.get(0).usedshow!=null)
						usedshow=gdetail.creditList.get(0).usedshow;
					// The text is the label resource, then the currency, then the amount, with no
					// separator, e.g. label + "USD" + "120.00".
					citem.setRemaining(getString(R.string.tip_remain)+currency+lastshow);
					citem.setUsed(getString(R.string.tip_already_use)+currency+usedshow);
					// Only the last detail row under each product line hides its bottom separator;
					// with three groups, only i == 2 does.
					if(i==pdetail.groupList.size()-1){
						citem.hiddenBottomSeparator();
					}
					mainPanel.addView(citem);

				}
				 
			}				  
		}
	}

	@Override
	public void onClick(View v) {
		// The title bar's left button is the only view given this listener, and it closes the
		// activity.
		if(R.id.title_leftbutton==v.getId()){
			finish();
		}
	}
}
