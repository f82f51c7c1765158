/*
 * Lets the user edit one profile field (real name, gender or member identity), chosen by the int
 * extra "modify_user_info", starting from a profile passed as JSON in "user_profile". onCreate
 * closes the screen when either extra is unusable, and afterLayoutReady then shows the matching
 * panel and preselects values from the decoded profile. Tick clicks store the pending choice in
 * gender or character. save validates the field for the current type and posts it. The reply comes
 * back through the XBus subscription, which is live between onStart and onStop, and the screen
 * closes on success. Identity editing has two steps, a kind list and then a company-name box, and
 * isEditCompanyName records which step is showing.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_real_name)
public class ActivityModifyUser extends XActivity {
	private static final String TAG = ActivityModifyUser.class.getSimpleName();
	/**
	 * These are the accepted values of "modify_user_info" (1, 2, 3). A missing extra reads as 0,
	 * which matches none of them.
	 */
	public static final int REAL_NAME = 1;
	public static final int SEXUALITY = REAL_NAME + 1;
	public static final int IDENTITY = SEXUALITY + 1;

	@ViewById(R.id.back)
	public LinearLayout Back;
	@ViewById(R.id.bar_title)
	public TextView Title;

	@ViewById(R.id.real_name)
	LinearLayout modifyRealName;
	@ViewById(R.id.real_user_name)
	EditText realNameEdit;
	@ViewById(R.id.confirm_save)
	Button save;

	@ViewById(R.id.sexuality)
	LinearLayout modifySexuality;
	@ViewById(R.id.male_right)
	ImageView maleTick;
	@ViewById(R.id.female_right)
	ImageView femaleTick;
	@ViewById(R.id.user_identity)
	LinearLayout modifyIdentity;
	@ViewById(R.id.user_identity_one)
	LinearLayout modifyIdentityOne;

	@ViewById(R.id.company_name)
	EditText companyName;
	@ViewById(R.id.single_right)
	ImageView singleTick;
	@ViewById(R.id.com_name)
	TextView com_name;
	@ViewById(R.id.con_name)
	TextView con_name;
	/**
	 * These hold what save sends. gender and character stay null until a tick is clicked or
	 * preselected, and save rejects a null value with a toast.
	 */
	String realName, gender, character;
	UserProfile userProfile;
	private int modifyUserType;
	/**
	 * On the company-name step, back returns to the identity list and clears the flag instead of
	 * closing the screen.
	 */
	@Click(R.id.back)
	void backClick(){
		if (isEditCompanyName) {
			modifyUserIdentityOne();
			isEditCompanyName = false;
		} else {
			finish();
		}
	}
	public void SetBarTitle(CharSequence title) {
		if (Title != null) {
			Title.setText(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		modifyUserType = intent.getIntExtra("modify_user_info", 0);
		if (modifyUserType == 0) {
			// 无类型
			finish();
		} else {
			// 有类型，检查用户，都有错则关闭当前的Activity
			String json = intent.getStringExtra("user_profile");
			if (XString.IsEmpty(json)) {
				finish();
			} else {
				// Every panel method dereferences userProfile without a check. Calling finish()
				// here makes isFinishing() true, so afterLayoutReady never reaches them with a
				// null profile.
				userProfile = UserProfile.DecodeJson(json, UserProfile.class);
				if (userProfile == null) {
					finish();
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This is paired with the Unregister in onStop, so onEventMainThread can receive the save
		// reply only between these two calls.
		XBus.Register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XBus.Unregister(this);
	}

	@AfterViews
	void afterLayoutReady() {
		// onCreate finishes the screen without a type or profile, but the views are still bound.
		if (isFinishing()) {
			return;
		}
		switch (modifyUserType) {
		case REAL_NAME:
			modifyUserRealName();
			break;
		case SEXUALITY:
			modifyUserSex();
			break;
		case IDENTITY:
			modifyUserIdentityOne();
			break;

		default:
			break;
		}
	}

	void modifyUserRealName() {
		SetBarTitle(L.S(R.string.real_user_name));
		if (!XString.IsEmpty(userProfile.real_name)) {
			realNameEdit.setText(userProfile.real_name);
		}
		XView.Show(modifyRealName);
	}

	void modifyUserSex() {
		SetBarTitle(L.S(R.string.sexuality));
		XView.Show(modifySexuality);
		if (!XString.IsEmpty(userProfile.gender)) {
			// Only "female" or "male" preselect a tick. Any other value leaves gender null, so
			// save asks the user to choose.
			if (userProfile.gender.equals("female")) {
				femaleClick();
			} else if (userProfile.gender.equals("male")) {
				maleClick();
			}
		}
	}

	void modifyUserIdentityOne() {
		SetBarTitle(L.S(R.string.modify_user_identity));
		XView.Show(modifyIdentity);
		XView.Hide(companyName);
		XView.Show(modifyIdentityOne);
		// Only "personal" sets character. For "company" or "construction" the label and edit box
		// are prefilled but character stays null, so save still requires picking a kind again.
		if (!XString.IsEmpty(userProfile.member_character)) {
			if (userProfile.member_character.equals("personal")) {
				singleClick();
			} else if (!XString.IsEmpty(userProfile.company_name)) {
				if (userProfile.member_character.equals("company")) {
					setText(com_name, userProfile.company_name);
					companyName.setText(userProfile.company_name);
				} else if (userProfile.member_character.equals("construction")) {
					setText(con_name, userProfile.company_name);
					companyName.setText(userProfile.company_name);
				}
			}
		}

	}

	boolean isEditCompanyName = false;

	/**
	 * This is step two. The flag makes backClick return to modifyUserIdentityOne rather than
	 * finish.
	 */
	void modifyUserIdentityTwo() {
		isEditCompanyName = true;
		SetBarTitle(L.S(R.string.company_name));
		XView.Hide(modifyIdentityOne);
		XView.Show(companyName);
	}

	@Click(R.id.male_right)
	void maleClick() {
		gender = "male";
		XView.Show(maleTick);
		XView.Hide(femaleTick);
	}

	@Click(R.id.female_right)
	void femaleClick() {
		gender = "female";
		XView.Hide(maleTick);
		XView.Show(femaleTick);
	}

	@Click(R.id.single_right)
	void singleClick() {
		XView.Show(singleTick);
		character = "personal";
		// Clears the profile's company name and greys both labels back to the placeholder, so
		// returning to step one shows no stale name.
		userProfile.company_name = "";
		setDefaultText(com_name, L.S(R.string.builder_company_info));
		setDefaultText(con_name, L.S(R.string.builder_company_info));
		companyName.setText("");
	}

	@Click(R.id.builder_company)
	void builderCompanyClick() {
		XView.Hide(singleTick);
		modifyUserIdentityTwo();
		character = "company";
	}

	@Click(R.id.lease_company)
	void leaseCompanyClick() {
		XView.Hide(singleTick);
		modifyUserIdentityTwo();
		character = "construction";
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Click(R.id.confirm_save)
	void save() {
		Map<String, String> data = new HashMap<>();
		// All three types post to this one endpoint. Only the form key differs.
		String url = "https://api.app.example/home/update-profile";
		switch (modifyUserType) {
		case REAL_NAME:
			// The name is not trimmed, and length counts UTF-16 chars. For example, "a" is
			// rejected as too short, while "ab" passes on to the reserved-word check.
			realName = realNameEdit.getText().toString();
			if (XString.IsEmpty(realName)) {
				realNameEdit.setError("必须填写真实姓名");
				return;
			} else {
				if (realName.length() < 2) {
					realNameEdit.setError("最小长度是2");
					return;
				}
				if (isContains(realName)) {
					return;
				}
				data.put("real_name", realName);
			}
			break;
		case SEXUALITY:
			if (XString.IsEmpty(gender)) {
				XUI.Toast("请选择您的性别");
				return;
			}
			data.put("gender", gender);
			break;
		case IDENTITY:
			if (XString.IsEmpty(character)) {
				XUI.Toast("请选择个人身份");
				return;
			}
			data.put("member_character", character);
			if (character.equals("company")
					|| character.equals("construction")) {
				// The name is checked after trimming. For example, "  AB  " becomes "AB" (length
				// 2) and is accepted, while 17 chars trigger the too-long toast.
				String cm = companyName.getText().toString().trim();

				if (XString.IsEmpty(cm)) {
					XUI.Toast("请填写公司名称");
					return;
				} else {
					cm = cm.trim();
					if (cm.length() < 2) {
						XUI.Toast("请填写2-16个字符公司名称");
						return;
					}
					if (cm.length() > 16) {
						XUI.Toast("公司名称最长16字中文，您可简写");
						return;
					}
					if (isContains(cm)) {
						return;
					}
					data.put("company_name", cm);
				}
			}
			break;
		default:
			break;
		}

		// The dialog stays up until onEventMainThread sees a reply carrying this screen's UID.
		App.ShowLoadingDialog(this);

		ApiRequest.POST(this, url, String.class).TagAndCancel(url).With(data)
				.Run();
	}

	/**
	 * Checks three reserved words in a fixed order and toasts only the first one found. Returning
	 * true makes save stop before posting.
	 */
	private boolean isContains(String str) {
		boolean isContain = false;
		if (str.contains("攻城兵")) {
			XUI.Toast("有非法字符‘ 攻城兵 ’，请更改后提交");
			isContain = true;
		} else if (str.contains("官方")) {
			XUI.Toast("有非法字符‘ 官方 ’，请更改后提交");
			isContain = true;
		} else if (str.contains("管理")) {
			XUI.Toast("有非法字符‘ 管理 ’，请更改后提交");
			isContain = true;
		}
		return isContain;
	}

	/**
	 * Uses dark text for a real value, while setDefaultText uses light grey for the placeholder.
	 */
	private void setText(TextView tv, String text) {
		tv.setTextColor(Color.parseColor("#585858"));
		tv.setText(text);
	}

	private void setDefaultText(TextView tv, String text) {
		tv.setTextColor(Color.parseColor("#9d9d9d"));
		tv.setText(text);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VolleyResponse<String> event) {
		// Replies from other requesters on the bus are ignored.
		if (event.RequesterId == UID) {
			App.CancelLoadingDialog();
			// Any error keeps the screen open for another try. INVALID_FORM_DATA gets its own
			// toast and every other code gets the generic network toast.
			if (event.Error != null) {
				switch (event.Error.ErrorCode) {
				case ApiRequest.INVALID_FORM_DATA:
					XUI.Toast("真实姓名不能包含特殊字符");
					break;

				default:
					XUI.Toast("网络连接失败，请稍后重试");
					break;
				}
			} else {
				finish();
			}
		}
	}
}
