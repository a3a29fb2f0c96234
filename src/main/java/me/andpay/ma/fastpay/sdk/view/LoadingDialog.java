/*
 * Progress dialog whose content is inflated from a layout and shows a message that can be changed
 * after creation through setMessage.
 */
package me.andpay.ma.fastpay.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.andpay.ma.fastpay.sdk.R;

public class LoadingDialog extends Dialog {
	private TextView messageView;
	
	public LoadingDialog(@NonNull Context context, String message) {
		super(context, R.style.CustomProgressDialog);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.com_progress_dialog_layout, null);
		messageView = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
		// The first text is set here; later updates go through setMessage on the same TextView.
		messageView.setText(message);
		setContentView(view);
	}
	
	public void setMessage(String message) {
		if(messageView != null) {
			messageView.setText(message);
		}
	}
}
