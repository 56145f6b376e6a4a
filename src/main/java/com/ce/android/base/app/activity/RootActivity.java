/*
 * Base activity that wraps the shared CustomProgressDialog in show and close helpers for its
 * subclasses. The dialog reference is fetched in onCreate and fetched again whenever it is null.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.util.CustomProgressDialog;

public abstract class RootActivity extends AppCompatActivity {

	private CustomProgressDialog customProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customProgress =  CustomProgressDialog.getInstance();
	}

	public void showCustomProgressDialog(String message){
		if(customProgress==null){
			customProgress = CustomProgressDialog.getInstance();
		}
		customProgress.showProgress(this, message);
	}

	public void closeCustomProgressDialog(){
		if(customProgress!=null){
			try{
				if (customProgress.isShowingProgress()) {
					customProgress.hideProgress();
				}
			}catch (Exception e){
				Log.e("customProgress", "closeCustomProgressDialog: ",e.fillInStackTrace());
			}finally {
				// The reference is dropped after every close attempt, even a failed one. The next
				// show therefore gets the dialog again through getInstance.
				customProgress=null;
			}
		}
	}
}
