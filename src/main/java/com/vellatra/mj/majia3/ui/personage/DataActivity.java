/*
 * Shows and edits the signed-in user's profile. init loads a User through UserInfo and fills the
 * rows. Each edit changes the on-screen text first and then calls updateData: a name from
 * DataAmendActivity, a gender from the bottom sheet, a province and city from the picker, or a new
 * portrait. updateData rebuilds the whole profile from the TextViews plus the province and city
 * fields and posts it with an MD5 sign. A new portrait comes from the camera or the gallery, goes
 * through Crop into a square file, is decoded into the bitmap field and is sent as Base64. The
 * form (scrollView) and the full-size portrait (photoView) take turns being visible, and the back
 * button and back arrow switch between them.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.login.AddMoreActivity;
import com.vellatra.mj.majia3.utils.BitmapUtil;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SPUtil;
import com.vellatra.mj.majia3.widget.RoundImageViewByXfermode;
import com.vellatra.mj.majia3.widget.city.CityPicker;
import com.soundcloud.android.crop.Crop;
import com.vellatra.mj.majia3.widget.photo.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rlPortrait;
    private RelativeLayout rlName;
    private RelativeLayout rlMobile;
    private RelativeLayout rlSex;
    private RelativeLayout rlAddress;
    private RelativeLayout rlMore;

    private RoundImageViewByXfermode ivPortrait;

    private TextView tvName;
    private TextView tvMobile;
    private TextView tvSex;
    private TextView tvAddress;

    private ImageView ivBack;
    private ImageView ivMore;
    private TextView tvTitle;

    private NestedScrollView scrollView;
    private PhotoView photoView;

    /**
     * Request code for the camera Intent. onActivityResult also handles 1 (name), 2 (mobile), 200,
     * and the REQUEST_PICK and REQUEST_CROP codes from Crop.
     */
    private static final int TAKE_PHOTO = 100;
    //拍照照片URI
    private Uri mOutPutFileUri;
    //拍照照片的截图
    private Bitmap bitmap;
    /**
     * Rebuilt from scratch on every updateData call, so no value from an earlier request carries
     * over.
     */
    private Map<String, String> param;

    private UserInfo userInfo;
    private User user;

    /**
     * These are seeded from the User in init and replaced only by the address dialog. updateData
     * sends these fields, not tvAddress, which shows the city alone.
     */
    private String province = "";
    private String city = "";

    /**
     * Shared by the name row and the more-info row, and reassigned on each tap.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        if (savedInstanceState != null) {
            mOutPutFileUri = savedInstanceState.getParcelable("photoUri");//拍照时界面被重建 恢复照片URI
        }

        // initView has to run first, because init and initListener use the views it looks up.
        initView();
        init();
        initListener();
    }

    private void initView() {
        rlPortrait = (RelativeLayout) findViewById(R.id.rlData_portrait);
        rlName = (RelativeLayout) findViewById(R.id.rlData_name);
        rlMobile = (RelativeLayout) findViewById(R.id.rlData_mobile);
        rlSex = (RelativeLayout) findViewById(R.id.rlData_sex);
        rlAddress = (RelativeLayout) findViewById(R.id.rlData_address);
        rlMore = (RelativeLayout) findViewById(R.id.rlData_more);

        tvName = (TextView) findViewById(R.id.tvData_name);
        tvMobile = (TextView) findViewById(R.id.tvData_mobile);
        tvSex = (TextView) findViewById(R.id.tvData_sex);
        tvAddress = (TextView) findViewById(R.id.tvData_address);

        ivPortrait = (RoundImageViewByXfermode) findViewById(R.id.ivData_portrait);

        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivMore = (ImageView) findViewById(R.id.ivHeader_more);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);

        photoView = (PhotoView) findViewById(R.id.ivData_bigImage);
        scrollView = (NestedScrollView) findViewById(R.id.svData);
    }

    private void init() {
        photoView.enable();
        photoView.getInfo();
        userInfo = new UserInfo(this);
        user = userInfo.getUser();

        province = user.getProvince();
        city = user.getCity();

        tvTitle.setText("个人信息");

        tvName.setText(user.getName());
        tvMobile.setText(user.getMobile());
        // An empty gender leaves the layout's own text in place. updateData later reads tvSex
        // back, so whatever text shows here is what gets sent.
        if (!user.getGender().isEmpty()) tvSex.setText(user.getGender());
        tvAddress.setText(user.getCity());

        // The thumbnail gets the stored portrait directly, and setIcon gives the same bitmap to
        // the full-size view.
        ivPortrait.setImageBitmap(user.getPortrait());
        setIcon(user);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        rlPortrait.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        rlMore.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While the full-size portrait is shown, back returns to the form instead of leaving the
        // screen.
        if (scrollView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            updateView();
        }
    }

    private void setIcon(User u) {
        photoView.setImageBitmap(u.getPortrait());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivHeader_more:
                showChoiceDialog(2);
                break;
            case R.id.ivHeader_Back:
                if (scrollView.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    updateView();
                }
                break;
            case R.id.rlData_portrait:
                changePortrait();
                break;
            case R.id.rlData_name:
                // Request code 1 matches case 1 in onActivityResult. Type 1 makes
                // DataAmendActivity edit a name.
                intent = new Intent(this, DataAmendActivity.class);
                intent.putExtra("text", tvName.getText());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
                break;

            case R.id.rlData_sex:
                showChoiceDialog(1);
                break;

            case R.id.ivData_portrait:
                // Tapping the thumbnail switches to full-size mode and shows the more icon.
                // updateView undoes every one of these four changes.
                scrollView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                tvTitle.setText("个人头像");
                ivMore.setVisibility(View.VISIBLE);
                break;
            case R.id.rlData_address:
                showAddressDialog();
                break;
            case R.id.rlData_more:
                SPUtil.put(this, "is_add_more_register", false); //设置为重新添加资料
                intent = new Intent(this, AddMoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void updateView() {
        scrollView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        tvTitle.setText("个人信息");
        ivMore.setVisibility(View.GONE);
    }

    /**
     * Opens a full-width sheet at the bottom of the screen. Type 1 offers gender choices using the
     * layout's labels on the top and center rows. Type 2 relabels the rows for camera, gallery and
     * saving the image, and makes the bottom row visible.
     */
    private void showChoiceDialog(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_singl, null, false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.dialog_anim_bottom);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tvTop = (TextView) view.findViewById(R.id.tvSingle_Top);
        TextView tvBottom = (TextView) view.findViewById(R.id.tvSingle_bottom);
        TextView tvCenter = (TextView) view.findViewById(R.id.tvSingle_center);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvSingle_cancel);

        if (type == 2) {
            tvTop.setText("拍照上传");
            tvCenter.setText("相册");
            tvBottom.setText("保存图片");
            tvBottom.setVisibility(View.VISIBLE);
        }

        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // The text is set before updateData because updateData reads the gender from
                    // tvSex.
                    tvSex.setText("男");
                    updateData(0);
                } else {
                    doTakePhoto();
                }
                dialog.dismiss();
            }
        });

        tvCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    tvSex.setText("女");
                    updateData(0);
                } else {
                    // Starts a gallery pick under Crop.REQUEST_PICK. The chosen image comes back
                    // through onActivityResult into beginCrop.
                    Crop.pickImage(DataActivity.this);
                }
                dialog.dismiss();
            }
        });

        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmap stays null until a portrait is cropped or returned during this session,
                // so the stored picture at user.getPic() is loaded through Glide instead. In that
                // case the dialog is dismissed only inside onResourceReady, after the load
                // succeeds.
                if (bitmap == null) {
                    Glide.with(DataActivity.this).load(user.getPic())
                            .asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapUtil.saveImageToGallery(DataActivity.this, resource);
                            LogTest.showShort("图片保存成功");
                            dialog.dismiss();
                        }
                    });
                } else {
                    BitmapUtil.saveImageToGallery(DataActivity.this, bitmap);
                    LogTest.showShort("图片保存成功");
                    dialog.dismiss();
                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void changePortrait() {
        // The storage branch runs only when both storage permissions are missing. Otherwise the
        // camera permission is checked, and the photo sheet opens only when that is granted too.
        // Storage requests use code 1 and camera requests use code 2.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // If the system says a rationale should be shown, an indefinite Snackbar waits for the
            // Confirm action before asking. Otherwise the request is made straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Snackbar.make(rlPortrait, "没有获取储存卡的权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.requestPermissions(DataActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }
                    }
                }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(DataActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    Snackbar.make(rlPortrait, "获得相机权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.CAMERA,}, 2);
                }
            } else {
                showChoiceDialog(2);
            }
        }
    }

    @Override
    //设置Activity的回调函数
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera apps may return no Intent when EXTRA_OUTPUT is set, so a null data is still
        // accepted for TAKE_PHOTO in the else branch below.
        if (data != null) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                case Crop.REQUEST_PICK:
                    if (resultCode == Activity.RESULT_OK) {
                        beginCrop(data.getData());
                    }
                    break;
                // Cases 1 and 2 run whenever an Intent came back, whatever the resultCode, and
                // then resend the full profile.
                case 1:
                    String text = data.getStringExtra("text");
                    tvName.setText(text);
                    updateData(0);
                    break;
                case 2:
                    String mobile = data.getStringExtra("text");
                    tvMobile.setText(mobile);
                    updateData(0);
                    break;
                // Crops the MediaStore URI stored by doTakePhoto, not anything inside data, so the
                // field must have survived any recreation.
                case TAKE_PHOTO:
                    Log.d("TAKE_PHOTO", mOutPutFileUri.toString() + ".....");
                    beginCrop(mOutPutFileUri);
                    break;
                // Takes a bitmap from the data extra, shows it in both views and uploads it with
                // updateData(1).
                case 200:
                    bitmap = data.getParcelableExtra("data");
                    ivPortrait.setImageBitmap(bitmap);//显示图片
                    photoView.setImageBitmap(bitmap);
                    updateData(1);
                    break;
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                beginCrop(mOutPutFileUri);
            }
        }
    }


    /**
     * Sends the whole profile even when only one field changed. Each text field becomes an empty
     * string when its TextView is empty. Type 1 also sends the current bitmap as Base64, while
     * type 0 sends an empty pic.
     */
    private void updateData(final int type) {
        String mobile = "";
        if (tvMobile.getText().length() > 0) mobile = tvMobile.getText().toString();

        String gender = "";
        if (tvSex.getText().length() > 0) gender = tvSex.getText().toString();

        String name = "";
        if (tvName.getText().length() > 0) name = tvName.getText().toString();

        String pic = "";
        if (type == 1) {
            pic = BitmapUtil.imgToBase64(null, bitmap);
        }

        // The sign covers city, gender, mobile, name and province, in that order, plus a fixed
        // suffix; pic and action are not part of it. For example, city X, gender G, mobile M, name
        // N and province P give the MD5 of XGMNP followed by the suffix.
        String sign = MD5.stringToMD5(city + gender + mobile + name + province + "SIGN_SALT_PLACEHOLDER");

        // LinkedHashMap keeps the parameters in insertion order when they are posted.
        param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("gender", gender);
        param.put("name", name);
        param.put("province", province);
        param.put("city", city);
        param.put("pic", pic);
        param.put("sign", sign);
        param.put("action", "ModifyInfo");

        // Tagging the request with this activity lets onDestroy cancel it.
        OkHttpUtils
                .post()
                .url("https://app.api.example/api/GetInfo.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        LogTest.d(response.toString());
                        try {
                            // On success (ret equals 1), the server message is shown only for
                            // portrait uploads, so text edits stay quiet. Any other ret always
                            // shows the message. If a field is missing, the JSONException is only
                            // printed.
                            if (response.getString("ret").equals("1")) {
                                if (type == 1) {
                                    String message = response.getString("msg");
                                    LogTest.showShort(message);
                                }
                            } else {
                                String message = response.getString("msg");
                                LogTest.showShort(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens a bottom dialog that is as wide as the screen and 35 percent of its height. For
     * example, a screen 1920 pixels tall gives a dialog height of (int) 672.0, which is 672.
     */
    private void showAddressDialog() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        View view = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = width;
        lp.height = (int) (height * 0.35);
        window.setWindowAnimations(R.style.dialog_anim_bottom);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final TextView tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.tpCity);
        // With the district column hidden, getSelect is read only at index 0 (province) and index
        // 1 (city).
        cityPicker.setDistrictVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> select = cityPicker.getSelect();
                // Both fields are set before updateData, which sends them instead of reading
                // tvAddress.
                province = select.get(0);
                city = select.get(1);
                tvAddress.setText(city);
                LogTest.d("邮编", cityPicker.getSelectZip());
                dialog.dismiss();

                updateData(0);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Crops any source URI into a new JPEG under a subfolder of external storage, creating the
     * folder on first use. The millisecond timestamp in the name gives each crop its own file.
     */
    private void beginCrop(Uri source) {
        String path = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            //若不存在，创建目录，可以在应用启动的时候创建
            fileDir.mkdirs();
        }
        String fileName = "yaqi" + System.currentTimeMillis() + ".jpg";
        final File image = new File(fileDir, fileName);
        Uri outputUri = Uri.fromFile(image);
        // Asks for a square crop no larger than 280 by 280 pixels. The result comes back under
        // Crop.REQUEST_CROP and goes to handleCrop.
        Crop.of(source, outputUri).asSquare().withMaxSize(280, 280).start(this);
    }


    private void handleCrop(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // mOutPutFileUri now points at the cropped file instead of the camera URI. The decoded
            // bitmap becomes the source for saving and for the next upload.
            mOutPutFileUri = Crop.getOutput(data);
            bitmap = BitmapUtil.getImage(mOutPutFileUri.getPath());
            ivPortrait.setImageBitmap(bitmap);
            photoView.setImageBitmap(bitmap);

            updateData(1);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates an empty JPEG entry in MediaStore so the camera has a URI to write to. Any exception
     * is only printed, and then the camera is not started.
     */
    private void doTakePhoto() {
        try {

            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The URI is stored in the field before the camera starts because onActivityResult
            // reads it when the result arrives, possibly after the activity was recreated.
            mOutPutFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //启动拍照,并保存到临时文件
            takePhoto(TAKE_PHOTO, mOutPutFileUri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 拍照并将文件存储在uri
     */
    private void takePhoto(int requestCode, Uri tempUri) {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the MediaStore URI passed in
        // EXTRA_OUTPUT. With a null URI no output extra is added.
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (tempUri != null) {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        }
        startActivityForResult(mIntent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a pending camera result can still find its URI.
        outState.putParcelable("photoUri", mOutPutFileUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches views after the
        // screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
