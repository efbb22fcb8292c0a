/*
 * Lets the user pick one option from a list passed in, such as an address or an invoice head, and
 * returns the choice to the caller with result code 1. The integer type extra picks the titles and
 * which buttons show. Type 4 also shows an editable invoice head, prefilled from the invoicehead
 * extra. Tapping a row returns its value and id with customInvoice false, while the right button
 * returns the typed text with customInvoice true. Both results carry the type so the caller can
 * tell them apart.
 */
package wa.android.salesorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.saleorder.adapter.receiptInfoAdapter;
import wa.android.saleorder.data.ReceiptReturnInfo;
import wa.android.salesorder.R;

public class ReceiptInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mainListView; // 内容展现
	private Button rightButton;
	private Button leftButton;

	private int infoType; // 1.地址，2.功能，3.交货方式，4.发票信息

	private List<ReceiptReturnInfo> dataList; // 要在adapter里面显示的内容
	private TextView listViewTitle;
	private LinearLayout shapeLayout;
	private EditText invoiceHeadEditText;
	/**
	 * Reused for the row-tap result; the right button builds its own intent instead.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiptinfo);
		initData();
		initView();
		showData();
	}

	/**
	 * 初始化传过来的数据
	 */
	private void initData() {
		// Defaults to -1 when absent, which matches no case below and leaves the layout's default
		// titles.
		infoType = getIntent().getIntExtra("type", -1);
		dataList = (List<ReceiptReturnInfo>) getIntent()
				.getSerializableExtra("data");
	}

	private void initView() {
		mainListView = (ListView) findViewById(R.id.activity_receiptinfo_infolist);		
		listViewTitle = (TextView) findViewById(R.id.activity_receiptinfo_listtitle);
		rightButton = (Button) findViewById(R.id.title_rightbutton);
		shapeLayout=(LinearLayout)findViewById(R.id.shape);
		rightButton.setText(R.string.sure);

		rightButton.setOnClickListener(this);
		leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);

		TextView titleName = (TextView) findViewById(R.id.title_name);

		switch (infoType) {
		case 1:
			titleName.setText(R.string.tip_address);
			listViewTitle.setText(R.string.tip_default_address);
			// The address list has no confirm button, so a choice is made only by tapping a row.
			rightButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			titleName.setText(R.string.tip_function);
			break;
		case 3:
			titleName.setText(R.string.tip_transport_func);
			break;
		case 4:
			// Invoice mode replaces the back icon with a text Cancel button.
			leftButton.setBackgroundDrawable(null);
			leftButton.setText(R.string.cancel);
			
			titleName.setText(R.string.tip_receipt_info);
			listViewTitle.setText(R.string.tip_default_receipt_info);
			LinearLayout invoiceHead = (LinearLayout) findViewById(R.id.activity_receiptinfo_invoicehead);
			invoiceHead.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			invoiceHeadEditText = (EditText) findViewById(R.id.activity_receiptinfo_edittext);
			invoiceHeadEditText.setText(getIntent().getStringExtra("invoicehead"));
			break;
		}
	}

	private void showData() {
		WindowManager wm = this.getWindowManager();
		// The screen width in pixels is passed to the adapter's constructor.
		float width = wm.getDefaultDisplay().getWidth();
		final receiptInfoAdapter adapter = new receiptInfoAdapter(this,width);
		// Only an empty list hides the shape layout; a null list leaves it visible.
		if(dataList != null && dataList.size() == 0){
			shapeLayout.setVisibility(View.GONE);
		}else{
			shapeLayout.setVisibility(View.VISIBLE);
		}
		adapter.setList(dataList);
		/** 初始化点击事件 */
		mainListView.setAdapter(adapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag first keeps exactly one item chosen: tapping row 2 after row
				// 0 leaves only row 2 marked.
				for (ReceiptReturnInfo info : dataList) {
					info.isChosen = false;
				}
				dataList.get(position).isChosen = true;
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();

				intent.putExtra("value", dataList.get(position).value);
				intent.putExtra("customInvoice", false);
				intent.putExtra("id", dataList.get(position).id);
				intent.putExtra("type", infoType);
				// The result code is 1 rather than RESULT_OK (-1), so the caller must check for 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_rightbutton) {
			// 确定按钮，返回自定义的发票抬头
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before finishing so it does not stay open over the caller.
			imm.hideSoftInputFromWindow(invoiceHeadEditText.getWindowToken(), 0);
			Intent intent = new Intent();
			// The typed text is returned as it is, empty text included, and no id extra is set.
			intent.putExtra("value", invoiceHeadEditText.getText().toString());
			intent.putExtra("customInvoice", true);
			intent.putExtra("type", infoType);
			setResult(1, intent);
			finish();
		} else if (v.getId() == R.id.title_leftbutton) {
			// Back or Cancel finishes without setResult, so the caller receives the default
			// cancelled result.
			finish();
		}
	}
}
