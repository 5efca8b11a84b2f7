/*
 * Shows a person profile tied to a device id, loads it from the server once when the view is
 * built, and lets the user edit one field at a time through dialogs. initView wires the views
 * through setView. sendRequest then fills the screen and copies the profile into Nickname,
 * Cellphone, UserAndWatchRelationship, Birthday, Height, Weight and Gender. onClick opens a date
 * picker or calls showDialog with a title string, and that same title later decides which field
 * the confirm button writes. Each confirmed edit calls SavePersonProfile, which sends all seven
 * fields together and redraws the screen from them once the server answers with State 0.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.GetPersonResult;
import com.LORRINOR.JinHanBei.back_bin.PersonInfo;
import com.LORRINOR.JinHanBei.back_bin.SavePersonResult;
import com.LORRINOR.JinHanBei.send_bin.GetPersonModel;
import com.LORRINOR.JinHanBei.send_bin.SavePersonModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

import java.util.Calendar;

/**
 * Built through newInstance with no arguments; all its state comes from shared preferences and the
 * profile request.
 */
public class BabyInfoFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_babyinfo_birthday;
	private TextView tv_babyinfo_username;
	private TextView tv_babyinfo_number;
	private TextView tv_babyinfo_relation;
	private TextView tv_babyinfo_sex;
	private TextView tv_babyinfo_height;
	private TextView tv_babyinfo_widght;
	private EditText ev_dialog_height;
	private EditText ev_dialog_widght;
	private EditText et_dialog;
	private TextView tv_title;
	private ImageView iv_title_back;
	private Context context;
	/**
	 * Request body for loading the profile; its DeviceId, UserId and Token are filled from shared
	 * preferences right before the send.
	 */
	private GetPersonModel model;
	private ImageView iv_babyinfo_heand;
	private ProgressDialogManage dialogManage;
	private Button btn_register_confirm;
	private Button btn_register_cancel;
	/**
	 * The profile as last loaded or edited; SavePersonProfile sends all of these at once, so
	 * editing one field also resends the others unchanged.
	 */
	private String Nickname;
	private String Cellphone;
	private String UserAndWatchRelationship;
	private String Birthday;
	private int Height;
	/**
	 * Kept as a double from the server but shown and edited as an int, so 12.7 appears as 12 and a
	 * confirmed weight dialog stores 12.0.
	 */
	private double Weight;
	private int Gender;
	// the sex picked in the open dialog, taken into Gender on confirm
	private int CheckedGender;
	/**
	 * Save request body reused across saves; its Item is replaced with a new PersonInfo on each
	 * call.
	 */
	private SavePersonModel personModel;
	/**
	 * Today's date taken in initView, with Month zero-based as Calendar gives it; it seeds the
	 * date picker and is the latest date the picker accepts.
	 */
	private int Year;
	private int Month;
	private int Day;

	public static BabyInfoFragment newInstance() {
		return new BabyInfoFragment();
	}

	@Override
	protected void initView(View v, Bundle savedInstanceState) {
		// context must be set before the title and progress text are read. setView must run before
		// sendRequest because the response callback writes straight into the cached views.
		context = getActivity();
		dialogManage = new ProgressDialogManage(context);
		dialogManage.showProgressDialog(context.getResources().getString(R.string.login_Toast_loding));
		setView(v);
		tv_title.setText(context.getResources().getString(R.string.Babyinfo_TextView_title));
		// model and personModel are created before sendRequest because sendRequest writes into
		// model at once.
		model = new GetPersonModel();
		personModel = new SavePersonModel();
		sendRequest();
		Calendar calendar = Calendar.getInstance();
		Year = calendar.get(Calendar.YEAR);
		Month = calendar.get(Calendar.MONTH);
		Day = calendar.get(Calendar.DATE);
	}

	private void sendRequest() {
		// Device id, user id and token come from shared preferences; a missing id key sends 0.
		model.DeviceId = (MyApplication.getSp().getInt("Id", 0));
		model.UserId = (MyApplication.getSp().getInt("UserId", 0));
		model.Token = (MyApplication.getSp().getString("AccessToken", ""));
		CallBack.sendRequest(Constant.GetPersonProfile, model, new ResultCallback() {

			@Override
			public void success(String success) {
				GetPersonResult result = CallBack.getResult(success, GetPersonResult.class);
				// Only State 0 fills the screen and dismisses the progress dialog; any other state
				// leaves the views and fields as they were.
				if (result.State == 0) {
					PersonInfo item = result.Item;
					tv_babyinfo_birthday.setText(item.Birthday);
					tv_babyinfo_height.setText(item.Height + context.getResources().getString(R.string.BabyInfo_TextView_cm));
					tv_babyinfo_username.setText(item.Nickname);
					tv_babyinfo_number.setText(item.Sim);
					tv_babyinfo_relation.setText(item.UserAndWatchRelationship);
					// Weight is cast to int before the unit text is appended, which drops any
					// fraction.
					tv_babyinfo_widght.setText((int) item.Weight + context.getResources().getString(R.string.BabyInfo_TextView_kg));
					// Gender 1 shows the boy image and 0 the girl image; any other value leaves
					// the sex row and the image unchanged.
					if (item.Gender == 1) {
						iv_babyinfo_heand.setImageResource(R.mipmap.home_boy_normal);
						tv_babyinfo_sex.setText(context.getResources().getString(R.string.BabyInfo_TextView_boy));
					} else if (item.Gender == 0) {
						iv_babyinfo_heand.setImageResource(R.mipmap.home_girl_normal);
						tv_babyinfo_sex.setText(context.getResources().getString(R.string.BabyInfo_TextView_girl));
					}
					// Gender and nickname are also stored in shared preferences under Gender and
					// Name; the save callback later writes the same two keys.
					MyApplication.getSp().edit().putInt("Gender", result.Item.Gender).putString("Name", item.Nickname).apply();
					Nickname = item.Nickname;
					Birthday = item.Birthday;
					UserAndWatchRelationship = item.UserAndWatchRelationship;
					Height = item.Height;
					Weight = item.Weight;
					Cellphone = item.CellPhone;
					Gender = item.Gender;
					dialogManage.dissmissProgressDialog();
				}
			}

			@Override
			public void error(Object error) {
				// the fields are empty, so the screen is left before an edit saves them as blanks
				if (isResumed()) {
					removeFragment();
				}
			}
		}, context, dialogManage);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.babyinfo_fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The nickname row is the TextView itself, registered in setView, while the other rows are
		// their ll_ containers.
		case R.id.tv_babyinfo_username:
			showDialog(context.getResources().getString(R.string.Register_EditTex_nickname));

			break;
		case R.id.ll_babyinfo_number:
			showDialog(context.getResources().getString(R.string.BabyInfo_TextView_number));
			break;
		case R.id.ll_babyinfo_code:
			addFragment(WatchCodeFragment.newInstance());
			break;
		case R.id.ll_babyinfo_relation:
			showDialog(context.getResources().getString(R.string.BabyInfo_TextView_relation));
			break;
		case R.id.ll_babyinfo_sex:
			showDialog(context.getResources().getString(R.string.BabyInfo_TextView_sex));
			break;
		case R.id.ll_babyinfo_birthday:
			// The picker opens on today's date, not on the saved Birthday.
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
					// dates in the future are ignored
					if (year > Year || (year == Year && monthOfYear > Month) || (year == Year && monthOfYear == Month && dayOfMonth > Day)) {
					} else {
						// monthOfYear is zero-based, so picking 5 March 2020 gives 2020-3-5 with
						// no zero padding. If today were Month 2, Day 5 of 2020, picking 6 March
						// would fail the day test above and be dropped. Birthday is set before
						// saving so the request carries the new date.
						tv_babyinfo_birthday.setText(String.format("%d-%d-%d", year, (monthOfYear + 1), dayOfMonth));
						Birthday = String.format("%d-%d-%d", year, (monthOfYear + 1), dayOfMonth);
						SavePersonProfile();
					}

				}
			}, Year, Month, Day).show();
			break;
		case R.id.ll_babyinfo_height:
			showDialog(context.getResources().getString(R.string.BabyInfo_TextView_height));
			break;
		case R.id.ll_babyinfo_widght:
			showDialog(context.getResources().getString(R.string.BabyInfo_TextView_width));
			break;
		case R.id.iv_title_back:
			removeFragment();
			break;
		}
	}

	/**
	 * 弹出dialog
	 * 
	 * @param title
	 */
	private void showDialog(final String title) {
		// Branches on the title by comparing it with resource strings. onClick passes only the six
		// titles handled here, and the confirm listener captures the same title to choose the
		// field it writes.
		View contentView = null;
		// each dialog starts from the saved values, and its confirm reads only its own field
		ev_dialog_height = null;
		ev_dialog_widght = null;
		CheckedGender = Gender;
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog);
		// Nickname, number and relation share one text layout, whose EditText is prefilled with
		// the current field value.
		if (title.equals(context.getResources().getString(R.string.Register_EditTex_nickname)) || title.equals(context.getResources().getString(R.string.BabyInfo_TextView_number)) || title.equals(context.getResources().getString(R.string.BabyInfo_TextView_relation))) {
			contentView = mInflater.inflate(R.layout.info_dialog, null);
			TextView tv_dialog_title = (TextView) contentView.findViewById(R.id.tv_dialog_title);
			et_dialog = (EditText) contentView.findViewById(R.id.et_dialog);
			tv_dialog_title.setText(title);
			if (title.equals(context.getResources().getString(R.string.Register_EditTex_nickname))) {
				et_dialog.setText(Nickname);
			} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_number))) {
				et_dialog.setText(Cellphone);

			} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_relation))) {
				et_dialog.setText(UserAndWatchRelationship);

			}
		} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_sex))) {
			contentView = mInflater.inflate(R.layout.register_data_dialog, null);
			RadioGroup rg_register_dialog = (RadioGroup) contentView.findViewById(R.id.rg_register_dialog);
			RadioButton rb_dialog_boy = (RadioButton) contentView.findViewById(R.id.rb_dialog_boy);
			RadioButton rb_dialog_girl = (RadioButton) contentView.findViewById(R.id.rb_dialog_girl);
			// Any Gender other than 1 preselects girl.
			if (Gender == 1) {
				rb_dialog_boy.setChecked(true);
			} else {
				rb_dialog_girl.setChecked(true);
			}
			// The selection is kept in CheckedGender; Gender takes it only when confirm is pressed.
			rg_register_dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rb_dialog_boy) {
						CheckedGender = 1;
					} else {
						CheckedGender = 0;
					}
				}
			});
		} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_height))) {
			contentView = mInflater.inflate(R.layout.height_dialog, null);
			ev_dialog_height = (EditText) contentView.findViewById(R.id.ev_dialog_height);
			SeekBar sb_height_dialog = (SeekBar) contentView.findViewById(R.id.sb_height_dialog);
			// SeekBar clamps the progress to its own range, while the EditText shows the stored
			// Height as it is.
			sb_height_dialog.setProgress(Height);
			ev_dialog_height.setText(String.valueOf(Height));
			sb_height_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Moving the bar overwrites the text, but typing does not move the bar;
					// confirm reads only the text.
					ev_dialog_height.setText(String.valueOf(progress));
				}
			});
		} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_width))) {
			contentView = mInflater.inflate(R.layout.widght_dialog, null);
			ev_dialog_widght = (EditText) contentView.findViewById(R.id.ev_dialog_widght);
			SeekBar sb_widght_dialog = (SeekBar) contentView.findViewById(R.id.sb_widght_dialog);
			// The weight is truncated to an int for both the bar and the text.
			sb_widght_dialog.setProgress((int) Weight);
			ev_dialog_widght.setText(String.valueOf((int) Weight));
			sb_widght_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					ev_dialog_widght.setText(String.valueOf(progress));
				}
			});
		}
		// The builder's EditText is only a placeholder. After show() the window content is
		// replaced by contentView, so each inflated layout must contain the confirm and cancel
		// buttons looked up below.
		dialog.setView(new EditText(context));
		final AlertDialog alertDialog = dialog.show();
		alertDialog.getWindow().setContentView(contentView);
		Window dialogWindow = alertDialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// On a screen 1080 px wide this gives 918 px.
		lp.width = (int) (d.widthPixels * 0.85); // 宽度为屏幕的0.85
		dialogWindow.setAttributes(lp);
		btn_register_confirm = (Button) contentView.findViewById(R.id.btn_register_confirm);
		btn_register_cancel = (Button) contentView.findViewById(R.id.btn_register_cancel);
		btn_register_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text dialogs store the trimmed input, which may be empty, and then save.
				if (title.equals(context.getResources().getString(R.string.Register_EditTex_nickname))) {
					Nickname = et_dialog.getText().toString().trim();
					SavePersonProfile();
				} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_number))) {
					Cellphone = et_dialog.getText().toString().trim();
					SavePersonProfile();
				} else if (title.equals(context.getResources().getString(R.string.BabyInfo_TextView_relation))) {
					UserAndWatchRelationship = et_dialog.getText().toString().trim();
					SavePersonProfile();
				} else {
					// This branch serves the sex, height and weight dialogs. Only the shown
					// dialog's EditText is set; an empty one leaves the dialog open.
					if(ev_dialog_height!=null){
						if (TextUtils.isEmpty(ev_dialog_height.getText())) {
							return;
						}
						// parseInt reads whatever text the seek bar or the user left in the box,
						// and that becomes Height.
						Height = (Integer.parseInt(ev_dialog_height.getText().toString()));
					}
					if(ev_dialog_widght!=null){
						if (TextUtils.isEmpty(ev_dialog_widght.getText())) {
							return;
						}
						// Weight receives an int, so any fraction loaded from the server is lost
						// once this dialog is confirmed.
						Weight = (Integer.parseInt(ev_dialog_widght.getText().toString()));	
					}
					// In the height and weight dialogs CheckedGender still equals Gender from the
					// start of showDialog, so Gender keeps its value.
					Gender = CheckedGender;
					SavePersonProfile();
				}
				// Reached after every save call, even when SavePersonProfile refuses or the
				// request fails; only the empty-text returns above keep the dialog open.
				alertDialog.dismiss();
			}
		});
		btn_register_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Registers this fragment as click listener on the seven ll_ rows, the back icon and the
	 * nickname TextView, and caches the views that the callbacks write to.
	 */
	public void setView(View view) {
		view.findViewById(R.id.ll_babyinfo_birthday).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_number).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_code).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_relation).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_sex).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_height).setOnClickListener(this);
		view.findViewById(R.id.ll_babyinfo_widght).setOnClickListener(this);

		tv_babyinfo_birthday = (TextView) view.findViewById(R.id.tv_babyinfo_birthday);
		tv_babyinfo_username = (TextView) view.findViewById(R.id.tv_babyinfo_username);
		tv_babyinfo_number = (TextView) view.findViewById(R.id.tv_babyinfo_number);
		tv_babyinfo_relation = (TextView) view.findViewById(R.id.tv_babyinfo_relation);
		tv_babyinfo_sex = (TextView) view.findViewById(R.id.tv_babyinfo_sex);
		tv_babyinfo_height = (TextView) view.findViewById(R.id.tv_babyinfo_height);
		tv_babyinfo_widght = (TextView) view.findViewById(R.id.tv_babyinfo_widght);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
		iv_babyinfo_heand = (ImageView) view.findViewById(R.id.iv_babyinfo_heand);
		iv_title_back.setOnClickListener(this);
		tv_babyinfo_username.setOnClickListener(this);
	}

	/**
	 * Callers change the fields before this check, so a refused or failed save leaves the fields
	 * holding the edit while the views still show the last saved values, and a later save sends
	 * those held values too.
	 */
	private void SavePersonProfile() {
		// only the main phone account may edit the profile
		if(MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", ""))){
			// A fresh PersonInfo on each call; both Sim and CellPhone carry Cellphone, and the ids
			// come from the same preference keys sendRequest uses.
			personModel.Item = new PersonInfo();
			personModel.Token = MyApplication.getSp().getString("AccessToken", "");
			personModel.Item.Nickname = Nickname;
			personModel.Item.Sim = Cellphone;
			personModel.Item.Gender = Gender;
			personModel.Item.Birthday = Birthday;
			personModel.Item.Height = Height;
			personModel.Item.Weight = Weight;
			personModel.Item.UserAndWatchRelationship = UserAndWatchRelationship;
			personModel.Item.DeviceID = MyApplication.getSp().getInt("Id", 0);
			personModel.Item.Userid = MyApplication.getSp().getInt("UserId", 0);
			personModel.Item.CellPhone = Cellphone;
			CallBack.sendRequest(Constant.SavePersonProfile, personModel, new ResultCallback() {

				@Override
				public void success(String success) {
					SavePersonResult result = CallBack.getResult(success, SavePersonResult.class);
					// On State 0 every view is redrawn from the fields, not from the response, and
					// the Gender and Name preference keys are updated.
					if (result.State == 0) {
						Toast.makeText(context, R.string.Box_Toast_state_location, Toast.LENGTH_SHORT).show();
						MyApplication.getSp().edit().putInt("Gender", Gender).putString("Name", Nickname).apply();
						tv_babyinfo_username.setText(Nickname);
						tv_babyinfo_number.setText(Cellphone);
						tv_babyinfo_relation.setText(UserAndWatchRelationship);
						// Unlike the load path, any Gender other than 1 shows girl here.
						if (Gender == 1) {
							tv_babyinfo_sex.setText(context.getResources().getString(R.string.BabyInfo_TextView_boy));
							iv_babyinfo_heand.setImageResource(R.mipmap.home_boy_normal);
						} else {
							tv_babyinfo_sex.setText(context.getResources().getString(R.string.BabyInfo_TextView_girl));
							iv_babyinfo_heand.setImageResource(R.mipmap.home_girl_normal);
						}
						tv_babyinfo_birthday.setText(Birthday);
						tv_babyinfo_height.setText(Height + context.getResources().getString(R.string.BabyInfo_TextView_cm));
						tv_babyinfo_widght.setText((int) Weight + context.getResources().getString(R.string.BabyInfo_TextView_kg));
					}
					
				}

				// A failed save changes no view and shows no message from this class.
				@Override
				public void error(Object error) {
				}
			}, context, dialogManage);
		}else{
			// A refusal shows a toast and sends no request.
			Toast.makeText(context, R.string.Box_Toast_authority, Toast.LENGTH_SHORT).show();
		}
	}
}
