/*
 * Profile screen for the avatar and nickname. loadUserInfo fills the views from the launch
 * intent's face and nick extras. A chosen image goes through PhotoPicker, and its crop callback in
 * onActivityResult shows the bitmap and runs uploadHead. uploadHead writes a JPEG under
 * App.userDir, uploads it through HttpUtil, posts the new face name to updateInfo and then stores
 * it with UserDao. The nickname is edited in ModifyNickNameActivity under request code 1003 and
 * saved the same way by uploadNickName, while faceFileName, set by uploadHead and cleared on
 * upload failure, is returned to the caller from finish.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.dao.UserDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.image.PhotoPicker;
import com.telroria.ttmy.net.HttpUtil;
import com.telroria.ttmy.view.OvalDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class PersonalActivity extends BaseActivity {
	@BindView(R.id.iv_head)
	ImageView ivHead;
	@BindView(R.id.nick_name)
	TextView nickName;

	/**
	 * Name of the last avatar written; non-null makes finish return it as the "face" extra.
	 */
	private String faceFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presonal);
		ButterKnife.bind(this);
		topMenu.setRightIconVisibility(View.INVISIBLE);
		topMenu.setCenterIcon("");
		loadUserInfo();
	}

	private void showHead(Bitmap bitmap) {
		ivHead.setImageDrawable(new OvalDrawable(bitmap, 0));
	}

	private void uploadHead(Bitmap bitmap) {
		showProgressDialog("正在保存头像...");
		// Double-hashing the session token with the current time gives a fresh name per upload,
		// cut to its first 25 characters.
		faceFileName = PermissionUtils.hash(PermissionUtils.hash(App.sessionToken + System.currentTimeMillis())).substring(0, 25);
		File headFile = new File(App.userDir, faceFileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(headFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Quality 100 is the JPEG maximum; the crop is normally the 200x200 size requested in
		// onActivityResult.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue);

		// The file is uploaded under faceFileName as its key; the server profile is updated only
		// after success, and the local UserDao record only after the server accepts that update.
		HttpUtil.fetchTokenAndUpload(imageLoader, headFile.getAbsolutePath(), faceFileName, new HttpUtil.UploadCallback() {
			@Override
			public void onResult(String key, boolean success) {
				Logger.debug("HttpUtil", "complete: " + key);
				if (success) {
					Map<String, String> nparams = new HashMap<>();
					nparams.put("uid", App.sessionToken);
					nparams.put("face", faceFileName);
					imageLoader.fetchJsonWithHeaders("http://www.server.example/app/user/updateInfo", new JsonCallback() {
						@Override
						public void getJson(String s, boolean success) {
							if (success) {
								UserDao userDao = new UserDao(PersonalActivity.this, App.sessionToken);
								userDao.updateFace(faceFileName);
								userDao.close();
							}
							// Dismissed whether or not the profile update succeeded.
							dismissProgressDialog();
						}
					}, nparams);
				} else {
					// Clearing it stops finish from reporting an avatar that was never uploaded.
					faceFileName = null;
					dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Follows the same order as uploadHead: server first, then UserDao only on success.
	 */
	private void uploadNickName(final String nickname) {
		showProgressDialog("正在保存昵称...");
		VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue);
		Map<String, String> nparams = new HashMap<>();
		nparams.put("uid", App.sessionToken);
		nparams.put("nickname", nickname);
		imageLoader.fetchJsonWithHeaders("http://www.server.example/app/user/updateInfo", new JsonCallback() {
			@Override
			public void getJson(String s, boolean success) {
				if (success) {
					UserDao userDao = new UserDao(PersonalActivity.this, App.sessionToken);
					userDao.updateNickname(nickname);
					userDao.close();
				}
				dismissProgressDialog();
			}
		}, nparams);
	}

	private void loadUserInfo() {
		Bundle extras = getIntent().getExtras();
		String face = extras.getString("face");
		String nick = extras.getString("nick");
		// Path is joined by string concatenation rather than the File constructor used in
		// uploadHead; a null face or a missing file gives a null bitmap and keeps the layout's
		// default image.
		Bitmap bitmap = BitmapFactory.decodeFile(App.userDir + face);
		if (bitmap != null) {
			showHead(bitmap);
		}
		nickName.setText(nick);
	}

	private void openImagePicker() {
		PhotoPicker.pickImage(this);
	}

	@Override
	public void finish() {
		if (faceFileName != null) {
			Intent result = new Intent();
			result.putExtra("face", faceFileName);
			// Same result code as the nickname change; this version carries the new file name.
			setResult(109117, result);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests a square 200x200 crop; every result goes to PhotoPicker first, and the nickname
		// request is then checked separately below.
		PhotoPicker.CropOptions cropOptions = new PhotoPicker.CropOptions();
		cropOptions.setOutputX(200);
		cropOptions.setOutputY(200);
		cropOptions.setAspectX(1);
		cropOptions.setAspectY(1);
		PhotoPicker.handleActivityResult(this, cropOptions, requestCode, resultCode, data, new PhotoPicker.PickCallback() {

			@Override
			public void onPhotoPicked(String path, Bitmap bitmap) {
			}

			@Override
			public void onPhotoCropped(String path, Bitmap bitmap) {
				// Falls back to decoding the saved crop file when no bitmap is handed back.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(path);
				}
				showHead(bitmap);
				uploadHead(bitmap);
			}
		});
		if (data != null) {
			switch (requestCode) {
				// Result from ModifyNickNameActivity: the new name is shown at once, then saved to
				// the server.
				case 1003:
					String nickname = data.getStringExtra("nick");
					nickName.setText(nickname);
					uploadNickName(nickname);
					// Tells the caller something changed; a later finish with faceFileName set
					// replaces this with a result that carries data.
					setResult(109117);
					break;
			}
		}


	}

	@OnClick
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.head_icon_button:
				// The picker opens only when both read and write storage permissions are held;
				// otherwise a toast explains.
				if (!PermissionUtils.hasReadStoragePermission(this) || !PermissionUtils.hasWriteStoragePermission(this))
					showToast(R.string.lose_read_and_write_permission);
				else
					openImagePicker();
				break;
			case R.id.nick_name_button:
				// Reuses this intent, so its face and nick extras go on to ModifyNickNameActivity.
				Intent intent = getIntent();
				intent.setClass(this, ModifyNickNameActivity.class);
				startActivityForResult(intent, 1003);
				break;
			case R.id.change_password_button:
				startActivity(new Intent(this, ModifyPasswordActivity.class));
				break;
		}
	}
}
