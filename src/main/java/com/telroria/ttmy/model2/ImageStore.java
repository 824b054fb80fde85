/*
 * Declares the account actions: a captcha image for a phone, reset and register codes, login,
 * register, and password change and reset.
 */
package com.telroria.ttmy.model2;

import android.widget.ImageView;

public interface ImageStore {

	public void showCaptcha(ImageView iv, String phone);

	public void sendResetCode(String phone, String captcha);

	public void changePassword(String uid, String oldPassword, String newPassword);
	
	public void resetPassword(String phone, String password, String code);

	public void sendRegisterCode(String phone);

	void login(String phone, String password);

	void register(String phone, String password, String code);

}
