/*
 * Builds the sales-order settings screen as one panel inside a scroll view, and rebuilds it on
 * every resume. onCreate fills optionList with the about, connection and logout entries. refresh,
 * called from onResume, adds the options from the App config to a single group first, then these
 * local ones. The logout entry is kept out of the group and placed beneath it as its own 44dp row.
 * Icon rows open their trigger activity when tapped, and the connection screen asks for
 * confirmation first.
 */
package wa.android.salesorder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.App;
import wa.android.common.activity.AboutActivity;
import wa.android.common.activity.BaseActivity;
import wa.android.common.activity.LogoutActivity;
import wa.android.common.activity.SetConnectionActivity;
import wa.android.common.activity.SettingOption;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.groupview.WARow4ValueIcon;
import wa.android.salesorder.R;
import wa.android.salesorder.view.SettingOptionLogout;
import wa.android.salesorder.view.SettingOptionNormal;
import wa.android.salesorder.view.SettingOptionView;

public class SOSettingActivity extends BaseActivity {
	private TextView txt_title;
	private Button btn_back;
	private ScrollView scrollView_detail;
	/**
	 * Filled once in onCreate and read by each refresh, so a resume rebuilds the same rows instead
	 * of adding more.
	 */
	private List<SettingOption> optionList = new ArrayList<SettingOption>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sosetting);
		// refresh needs scrollView_detail from initViews; both run here, before onResume calls
		// refresh.
		initData();
		initViews();
	}

	private void initViews() {

		txt_title = (TextView) findViewById(R.id.title_name);
		txt_title.setText(getResources().getString(R.string.setting));

		btn_back = (Button) findViewById(R.id.title_leftbutton);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scrollView_detail = (ScrollView) findViewById(R.id.setting_panel);
	}

	private void initData() {

		SettingOptionNormal aboutOption = new SettingOptionNormal();
		aboutOption.setDes(getString(R.string.about));
		aboutOption.setTriggerClazz(AboutActivity.class);
		aboutOption.setImageResID(R.drawable.about_icon);
		optionList.add(aboutOption);

		SettingOptionNormal settingOption = new SettingOptionNormal();
		settingOption.setDes(getString(R.string.chagecon));
		settingOption.setImageResID(R.drawable.connectionsetting);
		settingOption.setTriggerClazz(SetConnectionActivity.class);
		optionList.add(settingOption);

		// refresh recognises this option by its class and places it below the group rather than
		// inside it.
		SettingOptionLogout logoutOption = new SettingOptionLogout();
		logoutOption.setDes(getString(R.string.logoutCurrentLogin));
		logoutOption.setTriggerClazz(LogoutActivity.class);
		logoutOption.setImageResID(R.drawable.logout_icon);
		optionList.add(logoutOption);
	}

	private void refresh() {
		// Clearing first keeps each resume from stacking a second panel under the old one.
		scrollView_detail.removeAllViews();

		WAPanelView panelView = new WAPanelView(this);

		WAGroupView groupView = new WAGroupView(this);

		// Stays null unless optionList holds a SettingOptionLogout; with several, the last one's
		// view is used.
		View logout = null;
		
		// Config options are added before the loop, so they appear above the about and connection
		// rows.
		loadSettingItems(panelView, groupView);
		
		for (final SettingOption option : optionList) {
			if (option instanceof SettingOptionLogout) {
				logout = ((SettingOptionLogout) option).getView(this);
			} else if (option instanceof SettingOptionView) {
				View view = ((SettingOptionView) option).getView(this);
				view.setPadding(getPxByDp(8), getPxByDp(8), getPxByDp(8),
						getPxByDp(8));
				groupView.addRow(view);
			} else {
				WARow4ValueIcon row = new WARow4ValueIcon(this);
				row.setValue(option.getDes());
				row.setIcon(option.getImageResID());
				row.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Class<?> clazz = option.getTriggerClazz();
						if (clazz != null) {
							final Intent i = new Intent(getBaseContext(),
									clazz);
							// The negative button, labelled submit, starts the screen; the
							// positive one, labelled cancel, has no listener and only closes the
							// dialog.
							if (clazz == SetConnectionActivity.class) {
								new AlertDialog.Builder(SOSettingActivity.this)
										.setTitle(R.string.tip)
										.setMessage(R.string.isModifyConnection)
										.setNegativeButton(R.string.submit,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(i);
													}
												})
										.setPositiveButton(R.string.cancel,
												null).show();
							} else {
								startActivity(i);
							}
						}
					}

				});
				groupView.addRow(row);
			}
		}

		// The margins are set on the params the group already carries, which the cast takes to be
		// LinearLayout params.
		LinearLayout.LayoutParams glp = (LinearLayout.LayoutParams) groupView
				.getLayoutParams();
		glp.setMargins(getPxByDp(8), 0, getPxByDp(8), 0);
		panelView.addGroup(groupView);

		// The wrap-content height is then fixed at 44dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(getPxByDp(8), getPxByDp(8), getPxByDp(8), 0);
		lp.height = getPxByDp(44);
		panelView.addView(logout, lp);

		panelView.setPadding(0, getPxByDp(6), 0, 0);
		scrollView_detail.addView(panelView);
	}

	/**
	 * Handles config options the same way refresh handles non-logout ones: custom views get 8dp
	 * padding, the rest become icon rows. Nothing is added when the config list is empty, and the
	 * panel is returned as passed in.
	 */
	private WAPanelView loadSettingItems(WAPanelView panel, WAGroupView group) {
		if (((App) getApplicationContext()).getConfig().getSetOptions().size() > 0) {
			for (final SettingOption option : ((App) getApplicationContext())
					.getConfig().getSetOptions()) {
				if (option instanceof SettingOptionView) {
					View view = ((SettingOptionView) option).getView(this);
					view.setPadding(getPxByDp(8), getPxByDp(8), getPxByDp(8),
							getPxByDp(8));
					group.addRow(view);
				} else {
					WARow4ValueIcon row = new WARow4ValueIcon(this);
					row.setValue(option.getDes());
					row.setIcon(option.getImageResID());
					row.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Class<?> clazz = option.getTriggerClazz();
							if (clazz != null) {
								final Intent i = new Intent(getBaseContext(),
										clazz);
								if (clazz == SetConnectionActivity.class) {
									new AlertDialog.Builder(
											SOSettingActivity.this)
											.setTitle(R.string.tip)
											.setMessage(
													R.string.isModifyConnection)
											.setNegativeButton(
													R.string.submit,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															startActivity(i);
														}
													})
											.setPositiveButton(
													R.string.cancel, null)
											.show();
								} else {
									startActivity(i);
								}
							}
						}

					});
					group.addRow(row);
				}
			}
		}
		return panel;
	}

	@Override
	protected void onResume() {
		// refresh runs before super.onResume, so the panel is rebuilt each time the screen comes
		// back, for example after the connection screen closes.
		refresh();
		super.onResume();
	}

	/**
	 * Converts dp to pixels by screen density and truncates: at density 1.5, 8dp gives 12px and
	 * 44dp gives 66px.
	 */
	private int getPxByDp(int i) {
		return (int) (i * getResources().getDisplayMetrics().density);
	}
}
