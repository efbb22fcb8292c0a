/*
 * A settings entry rendered as a logout button. Tapping it opens a confirmation dialog. Confirming
 * starts the activity class returned by getTriggerClazz from the SettingOption base, or does
 * nothing when that class is null.
 */
package wa.android.salesorder.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import wa.android.salesorder.R;

public class SettingOptionLogout extends SettingOptionView {

	@Override
	public View getView(final Context context) {
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.button_bk_red);
		button.setIncludeFontPadding(false);
		button.setGravity(Gravity.CENTER);
		button.setText("退出登录");
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setPadding(0,0,0,0);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("退出登录")
				.setMessage("是否退出登录？")
				.setNegativeButton(R.string.certain,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Class<?> clazz = getTriggerClazz();
						if(clazz != null){
							Intent intent = new Intent(context, clazz);
							context.startActivity(intent);
						}
					}
				}).setPositiveButton(R.string.cancel,null).show();
			}
		});
		
		return button;
	}
}
