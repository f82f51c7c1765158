/*
 * Runs a two-step phone sign-up. In step one authCodeClick posts send-sms, and a successful reply
 * starts a 99-second resend countdown whose start time and phone are kept in statics so a reopened
 * screen resumes it. nextStep then posts sms-verify with the 4-digit code, and success switches to
 * step two. doneClick validates the username and password and posts reg with phone, username,
 * password and code; requestReg stores the session and opens the referral-code screen. Replies
 * arrive on XBus, which onStart registers and onStop unregisters, and are matched by this screen's
 * UID and RequestId.
 */
package com.allabex.gcbcz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.ToastDialog;
import com.allabex.gcbcz.manager.ConfigManager;
import com.allabex.gcbcz.model.eventpacket.IsLogin;
import com.allabex.gcbcz.model.eventpacket.VerificationCode;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.recevier.SMSBroadcastReceiver;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_sign_up)
public class ActivitySignUp extends XActivity
{

	// 发送短信接口
	public static final int REQUEST_SMS = 1;

	// 验证短信接口
	public static final int REQUEST_SMS_VER = 2;

	// 注册接口
	public static final int REQUEST_REG = 3;

	/**
	 * Fields annotated with ViewById are bound by AndroidAnnotations after setContentView and are
	 * null before then.
	 */
	@ViewById(R.id.back) public LinearLayout Back;

	@ViewById(R.id.bar_title) public TextView Title;

	// 第一步布局
	@ViewById(R.id.sign_up_step_one) public LinearLayout stepOne;

	// 第二步布局
	@ViewById(R.id.sign_up_step_two) public LinearLayout stepTwo;

	@ViewById(R.id.agreement) TextView agreement;

	@ViewById(R.id.checkbox_sign_up) CheckBox checkBox;

	@ViewById(R.id.sign_up_auth_code) EditText authCode;

	@ViewById(R.id.sign_up_phone_num) EditText phoneNum;

	@ViewById(R.id.sign_up_set_password) EditText setPassword;

	@ViewById(R.id.sign_up_user_name) EditText setUserName;

	@ViewById(R.id.sign_up_next_step) Button nextStep;

	@ViewById(R.id.sign_up_done) Button signUpDone;

	@ViewById(R.id.get_auth_code) Button authCodeBtn;

	@ViewById(R.id.sign_up_step_one) LinearLayout signUpStepOne;

	@ViewById(R.id.get_trouble_info) LinearLayout getTroubleInfo;

	@ViewById(R.id.service_num) TextView service_num;

	@ViewById(R.id.service_num_call) LinearLayout serviceNum;

	/**
	 * Drives the resend countdown; onStop cancels it and onStart restarts it while the cooldown
	 * lasts.
	 */
	Timer codeTimer;

	private String auth_code;
	/**
	 * Selects what the back button does: true finishes the screen, false returns to step one.
	 */
	private boolean isStepOne = false;
	private String phone;
	private String user_name;
	private String user_password;
	/**
	 * True once a code was sent or a cooldown is running, and false after a failed send; nextStep
	 * refuses to verify without it.
	 */
	private boolean gotCode = false;

	SMSBroadcastReceiver smsBroadcastReceiver;

	private static final String TAG = ActivitySignUp.class.getSimpleName();

	@Click(R.id.back) void backClick()
	{
		// Back on step two returns to step one rather than leaving the screen.
		if (isStepOne)
		{
			finish();
		}
		else
		{
			showStepOne();
		}
	}

	public void SetBarTitle(CharSequence t)
	{
		if (Title != null)
		{
			Title.setText(t);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPhoneNum();
		permissionsSMSCheck();
	}

	@Override protected void onStart()
	{
		super.onStart();

		XBus.Register(this);

		final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE priority asks to get SMS_RECEIVED before receivers with lower
		// priority.
		filter.setPriority(Integer.MAX_VALUE);
		smsBroadcastReceiver = new SMSBroadcastReceiver();
		registerReceiver(smsBroadcastReceiver, filter);

		// init is set at the end of afterLayoutReady, so this runs only once views are bound. It
		// rebuilds the countdown that onStop cancelled.
		if (init)
		{
			// Seconds since the last successful send. For example, a code sent 30 s ago gives 30,
			// the label reads "69s后重新发送", and counting continues from 68.
			long timeDIff = (System.currentTimeMillis() / 1000) - LAST_CMS_CODE_TIME;
			if (timeDIff < 99)
			{
				authCodeBtn.setBackgroundResource(R.color.gray);
				authCodeBtn.setClickable(false);
				gotCode = true;
				authCodeBtn.setText((99 - timeDIff) + "s后重新发送");
				authCodeBtnWait(((int) (99 - timeDIff)) - 1);
			}
			else if (gotCode)
			{
				authCodeBtn.setClickable(true);
				authCodeBtn.setText(L.S(R.string.re_send));
				authCodeBtn.setBackgroundResource(R.drawable.btn_style_orange);
			}
		}
	}

	/**
	 * Epoch seconds of the last successful send, shared by all instances. The initial 0 gives a
	 * huge difference, so no cooldown is shown.
	 */
	public static long LAST_CMS_CODE_TIME = 0;

	/**
	 * Phone the last code was sent to, restored into phone so verify and reg use that number.
	 */
	private static String LAST_CMS_CODE_PHONE;

	@AfterViews void afterLayoutReady()
	{
		SetBarTitle(L.S(R.string.quick_sign_up));
		// Falls back to the string resources when no hotline is configured.
		phone400 = ConfigManager.getPhone400();
		if (!XString.IsEmpty(phone400))
		{
			service_num.setText("拨打客服热线：" + phone400);
		}
		else
		{
			service_num.setText(L.S(R.string.sign_service));
			phone400 = L.S(R.string.service_num);
		}

		if (!XString.IsEmpty(App.PHONE_NUM))
		{
			phoneNum.setText(App.PHONE_NUM);
			// Puts the cursor after the prefilled number.
			phoneNum.setSelection(App.PHONE_NUM.length());
		}

		initView();

		long timeDIff = (System.currentTimeMillis() / 1000) - LAST_CMS_CODE_TIME;
		if (timeDIff < 99)
		{
			// Verify and reg post phone rather than the field text, so a resumed cooldown needs
			// the number the code went to.
			phone = LAST_CMS_CODE_PHONE;
			authCodeBtn.setBackgroundResource(R.color.gray);
			authCodeBtn.setClickable(false);
			gotCode = true;
			authCodeBtn.setText((99 - timeDIff) + "s后重新发送");
			authCodeBtnWait(((int) (99 - timeDIff)) - 1);
		}

		init = true;
	}

	/**
	 * Guards onStart until afterLayoutReady has bound the views.
	 */
	boolean init = false;

	void initView()
	{
		showStepOne();
		agreement.setText(Html.fromHtml("<u>" + L.S(R.string.auth_info) + "</u>"));
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Next step is enabled only with exactly 4 code characters and the agreement
				// ticked.
				if (authCode.getText().length() == 4 && isChecked)
				{
					nextStepCanClick();
				}
				else
				{
					nextStepCanNotClick();
				}
			}
		});

		authCode.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Any edit clears the red error border set by a failed check; the other three
				// fields do the same.
				authCode.setBackgroundResource(R.color.white);
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// This watcher looks only at the length and not at the checkbox.
				if (s.length() == 4)
				{
					nextStepCanClick();
				}
				else
				{
					nextStepCanNotClick();
				}
			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});

		phoneNum.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				phoneNum.setBackgroundResource(R.color.white);
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
		setUserName.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				setUserName.setBackgroundResource(R.color.white);
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
		setPassword.addTextChangedListener(new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				setPassword.setBackgroundResource(R.color.white);
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
	}

	String phone400;

	@Click(R.id.service_num_call) void serviceCall()
	{
		CallPhone(phone400);
	}

	@Click(R.id.sign_up_next_step) void nextStep()
	{
		if (!gotCode)
		{
			XUI.Toast("请先获取验证码");
		}
		else if (!checkBox.isChecked())
		{
			XUI.Toast("请勾选攻城兵用户协议");
		}
		else
		{
			auth_code = authCode.getText().toString();
			// Only an exact 4-character code is sent; otherwise the field is outlined red.
			if (!XString.IsEmpty(auth_code) && auth_code.length() == 4)
			{
				String url = "https://api.service.example/reg/sms-verify";
				Map<String, String> data = new HashMap<>();
				data.put("phone", phone);
				data.put("code", auth_code);
				App.ShowLoadingDialog(this);
				// TagAndCancel(url) tags the request with the URL for cancelling, and the reply
				// comes back through onEventMainThread with RequestId REQUEST_SMS_VER.
				ApiRequest.POST(this, url, String.class).TagAndCancel(url).With(data).Https().RequestId(REQUEST_SMS_VER)
						.Run();
			}
			else
			{
				XUI.Toast("请输入4位数验证码");
				authCode.setBackgroundResource(R.drawable.red_border_white_back);
			}
		}
	}

	void HideBottomHelp()
	{
		XView.Hide(getTroubleInfo);
		XView.Hide(serviceNum);
	}

	void ShowBottomHelp()
	{
		XView.Show(getTroubleInfo);
		XView.Show(serviceNum);
	}

	void nextStepCanClick()
	{
		nextStep.setClickable(true);
		nextStep.setBackgroundResource(R.drawable.btn_style_click_blue);
	}

	void showStepTwo()
	{
		isStepOne = false;
		HideBottomHelp();
		XView.Hide(stepOne);
		XView.Show(stepTwo);
	}

	void showStepOne()
	{
		isStepOne = true;
		// Entering step one always styles the button as enabled; nextStep re-checks the code and
		// agreement on tap.
		nextStepCanClick();
		ShowBottomHelp();
		XView.Hide(stepTwo);
		XView.Show(stepOne);
	}

	void nextStepCanNotClick()
	{
		nextStep.setClickable(false);
		nextStep.setBackgroundResource(R.drawable.btn_style_non_click_blue);
	}

	@Click(R.id.get_auth_code) void authCodeClick()
	{
		phone = phoneNum.getText().toString();
		// Fewer than 11 characters is rejected before isMobileNO is consulted.
		if (XString.IsEmpty(phone) || phone.length() < 11)
		{
			XUI.Toast("请填写正确格式的电话号码");
			phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
			return;
		}

		if (!XString.isMobileNO(phone))
		{
			phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
			XUI.Toast("请填写正确格式的电话号码");
		}
		else
		{
			String url = "https://api.service.example/reg/send-sms";
			Map<String, String> data = new HashMap<>();
			data.put("phone", phone);
			App.ShowLoadingDialog(this);
			ApiRequest.POST(this, url, String.class).TagAndCancel(url).Https().RequestId(REQUEST_SMS).With(data).Run();
			// Blocks a second send until the reply; a failed send makes it clickable again.
			authCodeBtn.setClickable(false);
		}
	}

	void authCodeBtnWait(int time)
	{
		// Cancelling any earlier timer keeps a single countdown writing to the button.
		if (codeTimer != null)
		{
			codeTimer.cancel();
			codeTimer = null;
		}

		codeTimer = new Timer();
		TimerTask task = new TimerTask()
		{
			// Counts down once per tick. With time 98 the label reads 98 at 0 ms and 1 at 97 s,
			// after which the button is re-enabled.
			int index = time;

			@Override public void run()
			{
				// TimerTask runs on the timer thread, so UI changes go through runOnUiThread. The
				// value is copied because index is decremented before the Runnable runs.
				final int currentIndex = index;
				runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
						authCodeBtn.setText(currentIndex + L.S(R.string.after99_resend_end));
					}
				});
				index--;
				if (index <= 0)
				{
					runOnUiThread(new Runnable()
					{
						@Override public void run()
						{
							authCodeBtn.setClickable(true);
							authCodeBtn.setText(L.S(R.string.re_send));
							authCodeBtn.setBackgroundResource(R.drawable.btn_style_orange);
						}
					});
				}
			}
		};
		// Zero delay shows the first value at once, then one tick every 1000 ms.
		codeTimer.scheduleAtFixedRate(task, 0, 1000);
	}


	private boolean isContains(String username)
	{
		// The reserved words are tested in order, and the first match shows a non-cancelable
		// dialog naming it.
		if (username.contains("攻城兵"))
		{
			ToastDialog.showDialog(ActivitySignUp.this, containsDialog(), "有非法字符‘ 攻城兵 ’，请更改后提交", null);
			return true;
		}
		else if (username.contains("官方"))
		{
			ToastDialog.showDialog(ActivitySignUp.this, containsDialog(), "有非法字符‘ 官方 ’，请更改后提交", null);
			return true;
		}
		else if (username.contains("管理"))
		{
			ToastDialog.showDialog(ActivitySignUp.this, containsDialog(), "有非法字符‘ 管理 ’，请更改后提交", null);
			return true;
		}
		return false;
	}


	private Dialog containsDialog()
	{
		Dialog baseDialog = new Dialog(ActivitySignUp.this, R.style.task_dialog);
		baseDialog.setCancelable(false);
		baseDialog.setCanceledOnTouchOutside(false);
		return baseDialog;
	}

	@Click(R.id.sign_up_done) void doneClick()
	{
		// All checks run without stopping early, so both fields can be marked red in one tap.
		boolean good = true;
		user_name = setUserName.getText().toString();

		if (XString.IsEmpty(user_name))
		{
			setUserName.setBackgroundResource(R.drawable.red_border_white_back);
			good = false;
		}
		else if (user_name.length() < 2 || user_name.length() > 16)
		{
			setUserName.setBackgroundResource(R.drawable.red_border_white_back);
			XUI.Toast("用户名长度为2~16个字符");
			good = false;
		}
		else if (isContains(user_name))
		{
			setUserName.setBackgroundResource(R.drawable.red_border_white_back);
			good = false;
		}

		user_password = setPassword.getText().toString();
		if (XString.IsEmpty(user_password))
		{
			setPassword.setBackgroundResource(R.drawable.red_border_white_back);
			good = false;
		}
		else if (user_password.length() < 4 || user_password.length() > 32)
		{
			setPassword.setBackgroundResource(R.drawable.red_border_white_back);
			XUI.Toast("密码长度为4~32个字符");
			good = false;
		}

		if (good)
		{
			String url = "https://api.service.example/reg";
			App.ShowLoadingDialog(this);
			Map<String, String> data = new HashMap<>();
			data.put("phone", phone);
			data.put("username", user_name);
			data.put("password", user_password);
			// Reuses the code verified in step one, so reg fails with code 11 if it has expired.
			data.put("code", auth_code);
			ApiRequest.POST(this, url, UserProfile.class).RequestId(REQUEST_REG).With(data).Https()
					.TagAndCancel(url).Run();
		}
	}

	@Click(R.id.agreement) void agreementClick()
	{
		Intent intent = new Intent(this, ActivityWebView_.class);
		intent.putExtra("web_view_type", ActivityWebView.SERVICE_TERMS);
		startActivity(intent);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Generic types are erased, so EventBus delivers every VolleyResponse to this method and to
	 * onEventMainThread below. That is why the loading dialog opened by doneClick is dismissed
	 * there.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN) public void requestReg(VolleyResponse<UserProfile> response)
	{
		if (response.RequesterId == UID && response.RequestId == REQUEST_REG)
		{
			if (response.Error != null)
			{
				switch ( response.Error.ErrorCode )
				{
					case 11:
						XUI.Toast("验证码过期，请重新注册");
						break;
					case ApiRequest.INVALID_FORM_DATA:
						XUI.Toast("用户名已存在或者密码格式不对");
						break;
					default:
						XUI.Toast("网络连接失败，请稍后重试");
						break;
				}
			}
			else
			{
				XUI.Toast("注册成功");
				// The session is stored in App, persisted through UserProfile, and announced with
				// IsLogin before the referral screen opens.
				App.SESSION = response.Result;
				UserProfile.SetSession(App.SESSION);
				XBus.Post(new IsLogin());
				App.Instance.bindUUID();
				Intent intent = new Intent(this, ActivityReferralCode_.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(VolleyResponse<Object> response)
	{
		if (response.RequesterId == UID)
		{
			// Dismisses the loading dialog for every reply addressed to this screen, including
			// REQUEST_REG.
			App.CancelLoadingDialog();
			if (response.RequestId == REQUEST_SMS)
			{
				if (response.Error != null)
				{
					switch ( response.Error.ErrorCode )
					{
						case ApiRequest.INVALID_DATA:
							XUI.Toast("请输入填写正确格式的电话号码");
							break;
						case ApiRequest.PHONE_EXISTS:
							XUI.Toast("电话号码已注册，请换一个注册");
							break;
						case ApiRequest.PHONE_NOT_EXISTS:
							XUI.Toast("电话号码不存在，请换一个注册");
							break;
						case ApiRequest.WRONG_VERIFY_CODE:
							XUI.Toast("验证失败");
							break;
						default:
							XUI.Toast("网络请求失败，请稍后重试");
							break;
					}
					// On any send failure the phone field is marked, the button is freed and
					// gotCode is cleared.
					phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
					authCodeBtn.setClickable(true);
					gotCode = false;
					return;
				}
				gotCode = true;
				// Recording time and phone lets onStart and afterLayoutReady resume the 99-second
				// cooldown.
				LAST_CMS_CODE_TIME = System.currentTimeMillis() / 1000;
				LAST_CMS_CODE_PHONE = phone;
				XUI.Toast("验证码发送成功，请填写短信中的验证码");

				authCodeBtn.setBackgroundResource(R.color.gray);
				authCodeBtn.setText(L.S(R.string.after99_resend));
				// 98 because the label just set counts as the first second.
				authCodeBtnWait(98);
			}
			if (response.RequestId == REQUEST_SMS_VER)
			{
				if (response.Error != null)
				{
					// Error codes other than these two only outline the code field, with no toast.
					if (response.Error.ErrorCode == ApiRequest.NET_WORK_ERROR)
					{
						XUI.Toast("网络请求失败，请稍后重试");
					}

					if (response.Error.ErrorCode == ApiRequest.WRONG_VERIFY_CODE)
					{
						XUI.Toast("验证码错误");
					}
					authCode.setBackgroundResource(R.drawable.red_border_white_back);
					return;
				}
				showStepTwo();
			}
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
		XBus.Unregister(this);
		// Pairs with the registration in onStart, so the receiver is active only while the screen
		// is started.
		unregisterReceiver(smsBroadcastReceiver);
		smsBroadcastReceiver = null;
		if (codeTimer != null)
		{
			codeTimer.cancel();
			codeTimer = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(VerificationCode data)
	{
		// Fills in a delivered code and puts the cursor at its end. A 4-character code then makes
		// the text watcher enable next step.
		if (authCode != null && data != null && !XString.IsEmpty(data.code))
		{
			authCode.setText(data.code);
			authCode.setSelection(data.code.length());
		}
	}
}
