/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and phone, plus a list of
 * children, each with a name, birthday and sex. The activity only hosts UserSettingFragment. The
 * fragment fills its views from mUser in init and builds one swipeable row per child. Nickname,
 * sex and child-list edits are each sent as a full profile save through MyProtocol. Every save
 * reply goes to onRegisterLoginResult, which on success stores the returned user and posts
 * UserSettingChangedEvent; onEventMainThread answers that event by re-running init, so the screen
 * is redrawn from the saved user. Avatars go through pick or capture, then crop, then a JPEG save
 * and upload.
 */
package com.elnemex.fxl.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Config;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.Baby;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.JsonMapper;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.login.LoginForgetPass1Activity;
import com.elnemex.fxl.ui.update.UpdateUtil;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.ui.view.CustomListAlertDialog;
import com.elnemex.fxl.util.ArrayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import myutil.com.daimajia.swipe.SwipeLayout;
import myutil.util.BkDateUtil;
import myutil.util.BkFileUtil;
import myutil.util.view.CircleImageView;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;

public class UserSettingActivity extends ActivityBase {

    public static void  start (Context cxt)
    {
        final Intent starter = new Intent(cxt, UserSettingActivity.class);
        cxt.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewDefault();

        // Only a fresh start adds the fragment; on recreation savedInstanceState is non-null and
        // the fragment the system restored is left in place.
        if (savedInstanceState == null) {
            setSingleFragment(new UserSettingFragment());
        }

    }


    /**
     * Holds all of the screen's state and handlers; the activity only hosts it.
     */
    public static class UserSettingFragment extends FragmentBase {



        @ViewInject(R.id.civ_por) CircleImageView civ_por;
        @ViewInject(R.id.tv_nick) TextView tv_nick;
        @ViewInject(R.id.tv_sex) TextView tv_sex;
        @ViewInject(R.id.tv_phone) TextView tv_phone;
        @ViewInject(R.id.tv_post) TextView tv_post;
        @ViewInject(R.id.tv_num) TextView tv_num;
        @ViewInject(R.id.ll_childs) LinearLayout ll_childs;

        /**
         * Form for the single child not yet saved. It carries the same et_kid, tv_kidb_bir and
         * tv_kid_sex ids as a list row, so setBaby can read it exactly like a row.
         */
        @ViewInject(R.id.sl) View sl;

        /**
         * The pending child shown in sl, or null when no form is open; onAddClicked,
         * onMinusClicked and a successful onNextClicked switch it, and setKid resets it on every
         * redraw.
         */
        Baby baby = null;

        public UserSettingFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            setRootView(R.layout.fragment_user_setting);
            // Injection has to run before init, because init and setKid write straight into the
            // injected views.
            ViewUtils.inject(this, rootView);

            init();

            return rootView;
        }

        /**
         * Fetches the profile from the server and routes the reply through the same success/error
         * handling as a save.
         */
        private void startGet () {
            MyProtocol.startGetProfile(rpc, mUser.getTicket(), null, new MyProtocol.RegisterLoginListener() {
                @Override
                public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                    onRegisterLoginResult(rr, user);
                }
            });
        }
        /**
         * Each text field shows its stored value, or a prompt to set it when that value is empty,
         * then the child rows are rebuilt.
         */
        private void init() {
            civ_por.setUrl(mUser.getHeadimgUrl());
            if(StringUtil.isEmpty(mUser.getName())){
                tv_nick.setText("去设置昵称");
            }else {
                tv_nick.setText(mUser.getName());
            }
            if(StringUtil.isEmpty(mUser.getSex())){
                //未设置性别

                tv_sex.setText("去设置性别");
            }else {
                tv_sex.setText(mUser.getSex());
            }
            if(StringUtil.isEmpty(mUser.getPhone())){
                //未绑定手机号
                tv_phone.setText("去绑定手机");
            }else {
                tv_phone.setText(mUser.getPhone());
            }

            setKid();
        }

        /**
         * Rebuilds the child list from scratch: old rows are removed first, so repeated calls
         * after each saved change never stack duplicate rows.
         */
        private void setKid () {
            //本view中只有一个客户端专用的空baby，记得清除掉
            baby = null;
            final ArrayList<Baby> babies = mUser.myBabyArr();
            tv_num.setText("" + ArrayUtil.sizeOf(babies));

            ll_childs.removeAllViews();
            for (int i = 0; i < ArrayUtil.sizeOf(babies); i++) {
                // Row i is built from list entry i, and onNextClicked depends on that same order
                // when it reads the rows back.
                final Baby baby = babies.get(i);
                View view = getBabyView(babies, i, baby);
                ll_childs.addView(view);
            }
        }

        @OnClick({R.id.tv_phone})
        public void onPhoneClicked(View v) {
            ResetPhoneActivity.start(getActivity());
        }
        @OnClick({R.id.tv_mw})
        public void onPassClicked(View v) {
            // A password change needs a bound phone, so without one the user only gets a toast and
            // nothing is opened.
            if (StringUtil.isEmpty(mUser.getPhone())) {
                showToast("请先绑定手机号");
                return;
            }
            LoginForgetPass1Activity.start(getActivity(), "修改密码");
        }

        @OnClick({R.id.tv_updates})
        public void onUpdateSClicked(View v) {
            UpdateUtil.checkUpdate(getActivity(), rpc, true);
        }
        @OnClick({R.id.sp_tj})
        public void onAddClicked(View v) {
            // The guard allows only one pending child at a time; a second tap while the form is
            // open does nothing.
            if (baby == null) {
                baby = new Baby();
                mUser.myBabyArr().add(baby);

                sl.setVisibility(View.VISIBLE);
                tv_num.setText("" + (ArrayUtil.sizeOf(mUser.myBabyArr()) + 1));
            }
        }

        @OnClick({R.id.tv_sex})
        public void onSexClicked(View v) {
            // The labels and codes are paired by position, so tapping the second label sends "2".
            String[] strs = {"男", "女"};
            final String[] strInts = {"1", "2"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(strs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only sex changes; the current name and baby string are sent back unchanged,
                    // because each save carries the whole profile.
                    MyProtocol.startSaveProfile(rpc, mUser.getTicket(), mUser.getName(), strInts[which], mUser.getBaby(), null, new MyProtocol.RegisterLoginListener() {
                        @Override
                        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                            onRegisterLoginResult(rr, user);
                        }
                    });
                }
            })
                    .show();
        }
        @OnClick({R.id.tv_post})
        public void onPostClicked(View v) {
            if (!checkLogin())
            {
                return;
            }
            ResetPostActivity.start(getActivity());

        }
        @OnClick({R.id.minus})
        public void onMinusClicked(View v) {
            // Drops the pending entry from the user's list so an abandoned form is not saved
            // later.
            if (baby != null) {
                mUser.myBabyArr().remove(baby);

                baby = null;
            }

            sl.setVisibility(View.GONE);
            tv_num.setText("" + ArrayUtil.sizeOf(mUser.myBabyArr()) );
        }

        @OnClick({R.id.tx_back})
        public void onNextClicked(View v) {

            final ArrayList<Baby> babies = mUser.myBabyArr();

            // i is declared outside the loop because its final value, the number of rows, becomes
            // the pending child's index.
            int i = 0;
            for (; i < ll_childs.getChildCount(); i++) {
                // Copies each row's current texts into the list entry at the same position; with
                // two rows, entries 0 and 1 are updated and i ends at 2.
                setBaby(babies.get(i), ll_childs.getChildAt(i), i);
            }

            if (baby != null) {
                EditText nick_name = (EditText)sl.findViewById(R.id.et_kid);
                baby.babyname = nick_name.getText().toString();
                // A pending child with no name stops the whole save, so the edits to the existing
                // rows are not sent either.
                if (baby.empty()) {
                    showToast("请设置宝宝昵称");
                    return;
                }

                // The pending form is read like a row and given the next index, for example 2
                // after two rows.
                setBaby(baby, sl, i);
                babies.add(baby);
            }

            final JsonMapper mapper = new JsonMapper();
            // The whole child list goes out as JSON, together with the current name and sex.
            MyProtocol.startSaveProfile(rpc, mUser.getTicket(), mUser.getName(), mUser.sex, mapper.toJson(babies), null, new MyProtocol.RegisterLoginListener() {
                @Override
                public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                    // The unsaved form is cleared and hidden once the server has saved it.
                    if (rr.isSucceed()) {
                        baby = null;
                        sl.setVisibility(View.GONE);
                        showToast("保存成功");
                    }
                    onRegisterLoginResult(rr, user);
                }
            });
        }

        /**
         * Shared reply handler for profile saves and fetches: success stores the server's user and
         * posts the event that makes the screen redraw; failure only shows the error.
         */
        private void onRegisterLoginResult(Rpc.RpcResult rr, UserDTO user) {
            if (rr.isSucceed()) {
                setUser(user);
                EventBus.getDefault().post(new Event.UserSettingChangedEvent());
            } else {
                showError(rr);
            }
        }

        /**
         * Reads the name, birthday and sex texts from a row or the pending form into baby and sets
         * its index. Sex is taken from the displayed label, so the dialogs only need to change
         * text. A null baby is skipped.
         */
        private void setBaby(Baby baby, View v, int i) {
            if (baby != null) {
                EditText nick_name = (EditText)v.findViewById(R.id.et_kid);
                TextView tv_kidb_bir = (TextView)v.findViewById(R.id.tv_kidb_bir);
                TextView tv_kid_sex = (TextView)v.findViewById(R.id.tv_kid_sex);

                String nickName = nick_name.getText().toString();
                String birthday = tv_kidb_bir.getText().toString();
                String sex = tv_kid_sex.getText().toString();
                baby.babyname = nickName;
                baby.birthday = birthday;
                baby.setSex(sex);
                baby.index = i;
            }
        }

        /**
         * One date picker, created lazily and shared by the pending form and every row; its year
         * range is fixed when it is first built.
         */
        TimePickerView tpv;
        long oldLong;
        @OnClick({R.id.tv_kidb_bir})
        public void onBirthdayClicked(final TextView tv_kidb_bir) {
            // Starts from the pending child's birthday held in the field baby, not from any list
            // row.
            Calendar calendar = BkDateUtil.getCalFromString(baby.birthday);

            if (tpv == null) {
                tpv = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                tpv.setTitle("选择出生年月");
                tpv.setCyclic(false);
                // The allowed years run from 2000 to the year the picker was first created.
                tpv.setRange(2000, Calendar.getInstance().get(Calendar.YEAR));
            }

            oldLong = calendar.getTimeInMillis();

            Calendar cal = Calendar.getInstance();
            // A non-positive parsed time falls back to 1 January 1990; month index 0 is January.
            if (oldLong > 0)
                cal.setTimeInMillis(oldLong);
            else
                cal.set(1990, 0, 1);
            tpv.setTime(cal.getTime());
            // The listener is replaced on every open, so the chosen date always goes to the
            // TextView passed in this time. Swipe-back is switched on again when a date is chosen.
            tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    ((UserSettingActivity)getActivity()).setSwipeBackEnable(true);

                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at 0, hence the +1; March is read as 2 and passed as
                    // 3.
                    int currentTimeMillsecond = BkDateUtil.generateDateDayMillisecond(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    cal.setTime(date);
                    int startMillisecond = BkDateUtil.generateDateDayMillisecond(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    // Both values are whole days, so today's date is accepted, while tomorrow
                    // gives a larger value, shows the toast and leaves the text unchanged.
                    if (startMillisecond > currentTimeMillsecond) {
                        Toast.makeText(getActivity(), "出生年月不能晚于当前时间", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    tv_kidb_bir.setText(BkDateUtil.date2String(startMillisecond, "yyyy/MM/dd"));
                }
            });
            ((UserSettingActivity)getActivity()).setSwipeBackEnable(false);
            // Swipe-back is switched off while the picker is open.
            tpv.show();
        }

        /**
         * Builds a child row with no delete button. Birthday and sex taps go to the shared picker
         * and the sex dialog, and tapping the name only focuses it.
         */
        private View getBabyView(final Baby baby) {
            View view = View.inflate(getActivity(), R.layout.kid_cell, null);

            view.findViewById(R.id.buttonDelete).setVisibility(View.GONE);

            final EditText nick_name = (EditText)view.findViewById(R.id.et_kid);
            nick_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nick_name.requestFocus();
                }
            });

            final TextView tv_kidb_bir = (TextView)view.findViewById(R.id.tv_kidb_bir);
            tv_kidb_bir.setText(baby.birthday);
            tv_kidb_bir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBirthdayClicked(tv_kidb_bir);
                }
            });

            final TextView tv_kid_sex = (TextView)view.findViewById(R.id.tv_kid_sex);
            tv_kid_sex.setText(baby.getSex());
            tv_kid_sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The argument's static type is TextView, so Java picks the private TextView
                    // overload rather than the public View one that saves the user's own sex.
                    onSexClicked(tv_kid_sex);
                }
            });

            return view;
        }
        @OnClick({R.id.tv_kid_sex})
        private void onSexClicked(final TextView tv_kid_sex) {
            final String[] strs = {"男", "女"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(strs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    tv_kid_sex.setText(strs[which]);
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
                    .show();
        }

        @NonNull
        private View getBabyView(ArrayList<Baby> babies, final int index, final Baby baby) {
            View view = View.inflate(getActivity(), R.layout.kid_cell, null);

            // The root of kid_cell must be a SwipeLayout, otherwise this cast throws.
            SwipeLayout swipeLayout = (SwipeLayout)view;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging from the right edge reveals bottom_wrapper, which holds the delete button,
            // underneath the row.
            swipeLayout.setDrag(SwipeLayout.DragEdge.Right, R.id.bottom_wrapper);

            view.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage("确实要移除当前信息吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // index is the row's index when the rows were built. The save goes
                                    // out on a copy, so a failed one leaves rows and list paired; a
                                    // successful save posts the settings event, and the redraw
                                    // rebuilds every row with fresh indices.
                                    ArrayList<Baby> rest = new ArrayList<>(babies);
                                    // For rows A, B and C, deleting B removes index 1 and sends
                                    // [A, C].
                                    rest.remove(index);
                                    setBaby(rest);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                }
                            })
                            .show();
                }
            });

            final EditText nick_name = (EditText)view.findViewById(R.id.et_kid);
            nick_name.setText(baby.babyname);

            final TextView tv_kidb_bir = (TextView)view.findViewById(R.id.tv_kidb_bir);
            tv_kidb_bir.setText(baby.birthday);
            tv_kidb_bir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same picker flow as onBirthdayClicked, but it starts from this row's own
                    // child, because the parameter baby shadows the field.
                    Calendar calendar = BkDateUtil.getCalFromString(baby.birthday);

                    if (tpv == null) {
                        tpv = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                        tpv.setTitle("选择出生年月");
                        tpv.setCyclic(false);
                        tpv.setRange(2000, Calendar.getInstance().get(Calendar.YEAR));
                    }

                    oldLong = calendar.getTimeInMillis();

                    Calendar cal = Calendar.getInstance();
                    if (oldLong > 0)
                        cal.setTimeInMillis(oldLong);
                    else
                        cal.set(1990, 0, 1);
                    tpv.setTime(cal.getTime());
                    tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date) {
                            ((UserSettingActivity)getActivity()).setSwipeBackEnable(true);

                            Calendar cal = Calendar.getInstance();
                            int currentTimeMillsecond = BkDateUtil.generateDateDayMillisecond(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                            cal.setTime(date);
                            int startMillisecond = BkDateUtil.generateDateDayMillisecond(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                            if (startMillisecond > currentTimeMillsecond) {
                                Toast.makeText(getActivity(), "出生年月不能晚于当前时间", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            tv_kidb_bir.setText(BkDateUtil.date2String(startMillisecond, "yyyy/MM/dd"));
                        }
                    });
                    ((UserSettingActivity)getActivity()).setSwipeBackEnable(false);
                    tpv.show();
                }
            });

            final TextView tv_kid_sex = (TextView)view.findViewById(R.id.tv_kid_sex);
            tv_kid_sex.setText(baby.getSex());
            tv_kid_sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSexClicked(tv_kid_sex);
                }
            });

            return view;
        }

        private void setBaby(ArrayList<Baby> babies) {
            final JsonMapper mapper = new JsonMapper();
            // Saves the full list right after a delete; success redraws the rows, failure is shown.
            MyProtocol.startSaveProfile(rpc, mUser.getTicket(), mUser.name, mUser.sex, mapper.toJson(babies), null, new MyProtocol.RegisterLoginListener() {
                @Override
                public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                    onRegisterLoginResult(rr, user);
                }
            });
        }

        @OnClick({R.id.tv_nick})
        public void onNickNameClicked(View v) {
            // The entered text becomes the new name; sex and the baby string are sent back
            // unchanged.
            AlertDialogUtils.startAlert(getActivity(), "设置昵称", new AlertDialogUtils.ChangeInfoAlertListener() {
                @Override
                public void onClick(String str) {
                    MyProtocol.startSaveProfile(rpc, mUser.getTicket(), str, mUser.sex, mUser.getBaby(), null, new MyProtocol.RegisterLoginListener() {
                        @Override
                        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                            onRegisterLoginResult(rr, user);
                        }
                    });
                }
            });
        }

        @OnClick({R.id.rl_por})
        public void onHeadClicked(View v) {
            try {
                CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(getActivity());
                String[] items={"从图库选择", "拍照"};

                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the gallery and item 1 the camera, matching the order of
                        // items.
                        if (which == 0) {
                            selectPhotoFromGallery();
                        }
                        else if (which == 1) {
                            takingPicture();
                        } else if (which == 2) {
                            dialog.dismiss();
                        }

                    }
                });
                dialog.setTitle("操作");
                dialog.create().show();
            } catch (Exception ex) {
            }
        }

        /**
         * Fixed file URI; the gallery pick deletes it first, and saveTempUriToTempImageFile reads
         * it when given no Uri.
         */
        public static final String temp_pick_image_uri = "file:///sdcard/fxl_temp_kid_149283.jpg";
        /**
         * The three request codes tell onActivityResult which step returned: pick, capture or
         * crop.
         */
        private static final int REQ_CODE_FROM_GALLERY = 0;
        private static final int REQ_CODE_FROM_CAMERA = 1;
        private static final int REQ_CODE_FROM_ZOOM = 2;
        /**
         * Camera output file; getTempFile sets it as a side effect.
         */
        private File imageFile;
        /**
         * 从本地选择
         */
        private void selectPhotoFromGallery() {
            // Removes any file left at the fixed URI before a new pick.
            FileUtil.deleteFilename(temp_pick_image_uri);
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_CODE_FROM_GALLERY);
        }


        /**
         * 从拍照获取
         */
        private void takingPicture() {
            // Capture is refused with a toast when external storage is not mounted.
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getActivity(), "sd卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            // The camera opens only when none of the three checks returns true. Otherwise all
            // three permissions are requested, and the camera opens from the success callback,
            // while a refusal does nothing.
            if (checkPermision(Manifest.permission.CAMERA) || checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE) || checkPermision(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // 需要请求权限
                requestPermissionListener = new RequestPermissionListener() {
                    @Override
                    public void onRequestPermissionSuccess() {
                        openCamera();
                    }

                    @Override
                    public void onRequestPermissionFailed() {

                    }
                };
                requestPermission("", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
            openCamera();
        }

        public void openCamera() {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image into getTempFile's file, so the result intent is
            // not needed to locate it.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
            startActivityForResult(openCameraIntent, REQ_CODE_FROM_CAMERA);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The three checks below are separate ifs, each matching one request code.
            if (requestCode == REQ_CODE_FROM_ZOOM) {
                // An early return here also skips super.onActivityResult below.
                if (data == null)
                    return;

                Bundle extras = data.getExtras();
                if (extras != null) {
                    ByteArrayOutputStream boas = null;
                    DataOutputStream dos = null;
                    try {
                        boas = new ByteArrayOutputStream();
                        // 裁剪后的图片保存到临时文件并上传
                        Bitmap photo = extras.getParcelable("data");
                        // The cropped bitmap is written to the fixed temp path, replacing any
                        // earlier one, then uploaded.
                        avatarfile = getTempImageFile();
                        BkFileUtil.deleteFilename(avatarfile);
                        ImageUtil.saveJpeg(photo, avatarfile, Config.IMAGE_COMPRESS_PORTRAIT);
                        startUploadPortrait(avatarfile);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (boas != null)
                                boas.close();
                            if (dos != null)
                                dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // Only a confirmed capture goes to cropping; a cancelled camera result is ignored.
            if (requestCode == REQ_CODE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                // If the field is null, for example after the fragment was recreated, getTempFile
                // rebuilds the same path the camera was given.
                if (imageFile == null) {
                    imageFile = getTempFile();
                }
                startPhotoZoom(Uri.fromFile(imageFile));
            }

            // No resultCode check is done here; a missing data intent simply ends handling.
            if (requestCode == REQ_CODE_FROM_GALLERY) {
                if (data == null)
                    return;

                Uri selectedImageUri = data.getData();
                // Without a Uri, a bitmap in the extras is uploaded directly without cropping;
                // with no extras the user only gets the failure toast.
                if (null == selectedImageUri) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        if (null != bitmap) {
                            avatarfile = getTempImageFile();
                            BkFileUtil.deleteFilename(avatarfile);

                            ImageUtil.saveJpeg(bitmap, avatarfile, Config.IMAGE_COMPRESS_PORTRAIT);

                            startUploadPortrait(avatarfile);
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取本地图片失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A picked Uri is cropped first, so it comes back under the crop request code.
                    startPhotoZoom(selectedImageUri);
                }
            }
            // Reached only when no early return above was taken.
            super.onActivityResult(requestCode, resultCode, data);

        }
        /**
         * 图片裁剪
         * @param uri
         */
        public void startPhotoZoom(Uri uri) {
            // Asks for a square 256 by 256 crop returned inline; return-data makes the bitmap come
            // back in the "data" extra that the crop branch reads.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例,这里设置正方形
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);

            intent.putExtra("return-data", true);
            super.startActivityForResult(intent, REQ_CODE_FROM_ZOOM);
        }

        /**
         * Always returns the same path under the app's files dir, creating tmp first, so each
         * saved image overwrites the last one and callers delete it before writing.
         */
        public String getTempImageFile() {
            File f = getActivity().getFilesDir();
            String dir = f.getAbsolutePath();
            FileUtil.makeDir(dir + "/tmp/");
            return dir + "/tmp/temp.jpg";
        }


        String mAvatarImgName = "avatar_portfolio.jpg";
        /**
         * 获取图片文件
         * @return
         */
        private File getTempFile() {
            // The path is built from Config.IMAGE_PATH and a fixed name, so every capture replaces
            // the previous file.
            String picName = mAvatarImgName;
            String path = Config.IMAGE_PATH;
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir creates only one level; the mkdirs below also creates any missing parents.
                dir.mkdir();
            }
            imageFile = new File(dir, picName);
            if (!imageFile.getParentFile().exists()) {
                imageFile.getParentFile().mkdirs();
            }
            return imageFile;
        }

        /**
         * Decodes u, or the fixed temp URI when u is null, shrinks it with maxsize, saves it as
         * JPEG at the temp path and returns that path.
         */
        public String saveTempUriToTempImageFile (Uri u, int maxsize) {
            if (u == null) {
                u = Uri.parse(temp_pick_image_uri);
            }

            String filename = getTempImageFile();
            BkFileUtil.deleteFilename(filename);
            Bitmap bmp = ImageUtil.bitmapFromUri(getActivity(), u);

            bmp = ImageUtil.ResizeBitmap(bmp, maxsize);
            ImageUtil.saveJpeg(bmp, filename, Config.IMAGE_COMPRESS_PORTRAIT);

            return filename;
        }

        /**
         * Path of the last JPEG saved for upload.
         */
        private String avatarfile;
        /**
         * On success the returned URL is stored on mUser and the settings event is posted, so init
         * shows the new avatar; on failure only the error is shown.
         */
        private void startUploadPortrait(String filename) {
            MyProtocol.startUploadLogo(rpc, mUser.getTicket(), filename, null, new MyProtocol.UploadLogoListener() {
                @Override
                public void onUploadLogo(Rpc.RpcResult rr, String url) {
                    if (rr.isSucceed()) {
                        mUser.setHeadimgUrl(url);
                        setUser(mUser);
                        EventBus.getDefault().post(new Event.UserSettingChangedEvent());
                    } else {
                        showError(rr);
                    }
                }
            });
        }

        /**
         * EventBus calls this on the main thread for each UserSettingChangedEvent, so every
         * successful save or upload ends with a full redraw through init.
         */
        public void onEventMainThread(Event.UserSettingChangedEvent event) {
            init();
        }

        /**
         * The img_back click binding is added here; the handling itself is the base class's.
         */
        @Override
        @OnClick({R.id.img_back})
        public void onBackClicked (View v) {
            super.onBackClicked(v);
        }
    }

}
