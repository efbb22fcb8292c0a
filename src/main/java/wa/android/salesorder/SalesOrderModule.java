/*
 * Hooks the sales-order module into login: it adds two actions to the login request and, once
 * login succeeds, reads their two responses in the same order. The customer result is saved to
 * preferences as CUSTOMERID and CUSTOMERNAME, and the button result becomes a list of
 * AdditionButton objects. The module's main activity is then started with those buttons attached
 * when there are any. A failed customer lookup is shown in a dialog built by alert, which uses the
 * context saved during the login callback.
 */
package wa.android.salesorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wa.android.common.Module;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.saleorder.data.AdditionButton;
import wa.android.saleorder.data.AdditionButtonList;
import wa.android.salesorder.constants.ActionTypes;

/**
 * 销售订单模块
 * 
 */
public class SalesOrderModule extends Module {

	public static final int TOAST = 1;
	/**
	 * Set at the start of onLoginSuccessfully, and alert builds its dialog from it, so alert
	 * relies on that callback having run first.
	 */
	private Context context;
	public static boolean needPass = true;
	public static boolean firstQuery = false;
	public static String firstQueryDesc = "";
	public static String pass = "";

	public SalesOrderModule(String moduleName, Class mainClazz) {
		super(moduleName, mainClazz);

	}

	/*
	 * 在登录请求中添加获取客户信息的请求
	 */
	@Override
	public void appendRequestVO(WARequestVO reqVOLogin) {
		// Adds the getCustomerInfo and getAdditionButtons actions to the login request under the
		// "WA00030" component, so the customer data and the extra tab buttons come back with the
		// login response.
		WAReqActionVO customerInfoAction = WAReqActionVO.createCommonActionVO("getCustomerInfo");
		reqVOLogin.addWAActionVO("WA00030", customerInfoAction);
		reqVOLogin.addWAActionVO("WA00030", WAReqActionVO.createCommonActionVO(ActionTypes.GETADDITIONBUTTONS));
	}

	/*
	 * 登录成功后处理返回结果并打开主界面
	 */
	@Override
	public void onLoginSuccessfully(WARequestVO requestVO, Context context) {
		this.context = context;
		List<AdditionButton> additionButtonList = new ArrayList<AdditionButton>();
		WAResActionVO resActionVO;
		WAReqActionVO waReqVO;

		try {
			// Indexes 0 and 1 follow the order in which appendRequestVO added the actions:
			// customer info first, then the buttons. Any exception from either is only printed,
			// and the main activity still starts with whatever buttons were collected before it.
			waReqVO = requestVO.getReqActionVO("WA00030", 0);
			resActionVO = waReqVO.resActionVO;
			handleresAction(resActionVO, context, additionButtonList);

			waReqVO = requestVO.getReqActionVO("WA00030", 1);
			resActionVO = waReqVO.resActionVO;
			handleresAction(resActionVO, context, additionButtonList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, getMainClazz());
		AdditionButtonList additionList = new AdditionButtonList();
		// The extra is attached only when at least one button was parsed, so the next page must
		// cope with it being absent.
		if (additionButtonList.size() > 0) {
			additionList.setAdditionButtonList(additionButtonList);
			intent.putExtra("additionButtonList", additionList);// 将附加按钮的信息传递给下一个页面（需序列化）
		}
		context.startActivity(intent);
	}

	/**
	 * Branches on the action type: "getCustomerInfo" is handled on its own, and every other type
	 * is parsed as the button response. A flag of 0 marks success, and a null response is ignored.
	 */
	private void handleresAction(WAResActionVO resActionVO, Context context, List<AdditionButton> additionButtonList) {
			
		if (resActionVO != null) {

			if (resActionVO.actiontype.equals("getCustomerInfo")) {
				if (resActionVO.flag == 0) {
					// The expected shape is returnValue[0] → "customer" → a map that holds "id"
					// and "name".
					HashMap<String, HashMap<String, String>> dataMap= (HashMap<String, HashMap<String, String>>) resActionVO.responseList.get(0).returnValue.get(0) ;
					PreferencesUtil.writePreference(context, "CUSTOMERID", dataMap.get("customer").get("id"));
					PreferencesUtil.writePreference(context, "CUSTOMERNAME", dataMap.get("customer").get("name"));
				} else {
					// A title of -1 makes alert leave the dialog untitled.
					this.alert(-1, resActionVO.desc, R.string.submit, null);
				}
			} else {
				if (resActionVO.flag == 0) {
					HashMap<String, Object> dataMap = (HashMap<String, Object>) resActionVO.responseList.get(0).returnValue.get(0);
					// The buttons sit under "buttonlist" → "button" as a list of string maps. Each
					// map carries btnname, btnposition, btnurl and btnurltoken.
					List<HashMap<String, String>> btnlist = (List<HashMap<String, String>>) ((HashMap<String, Object>) dataMap.get("buttonlist")).get("button");

					for (int i = 0; i < btnlist.size(); i++) {
						AdditionButton additionButton = new AdditionButton();
						additionButton.setName(btnlist.get(i).get("btnname"));
						additionButton.setPosition(btnlist.get(i).get("btnposition"));
						additionButton.setUrl(btnlist.get(i).get("btnurl"));
						additionButton.setBtntoken(btnlist.get(i).get("btnurltoken"));
						additionButtonList.add(additionButton);
					}
				}
			}
		}	
	}

	public void alert(int title, String content, int btnCaption, DialogInterface.OnClickListener listener) {

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		if (title != -1) {
			dialog.setTitle(title);
		}
		if (content != null) {
			dialog.setMessage(content);
		}
		// With no listener supplied, the button only dismisses the dialog.
		dialog.setButton(context.getResources().getText(btnCaption), listener == null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		} : listener);
		dialog.show();
	}

}
