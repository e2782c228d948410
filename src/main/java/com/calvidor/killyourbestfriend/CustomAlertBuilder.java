/*
 * Extends the standard AlertDialog builder so that the title, icon and message go into views
 * inflated from the app's own layouts instead of the default dialog parts. The constructor
 * inflates both layouts, keeps references to the title, icon and message views, and installs them
 * as the custom title and content view. The apply methods and the overridden setters then write
 * straight into those views, so callers can use either style before creating the dialog.
 */
package com.calvidor.killyourbestfriend;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * AlertDialog builder using custom title and message layouts
 *
 */
public final class CustomAlertBuilder extends AlertDialog.Builder 
{
	private TextView titleView = null;
	private TextView messageView = null;
	private ImageView iconView = null;

	public CustomAlertBuilder(Context context) 
	{
		super(context);

		View innerTitle = View.inflate(context, R.layout.alert_dialog_title, null);
		this.titleView = (TextView)innerTitle.findViewById(R.id.alertTitle);
		this.iconView = (ImageView)innerTitle.findViewById(R.id.icon);
		
		this.setCustomTitle(innerTitle);

		View innerMessage = View.inflate(context, R.layout.alert_dialog_message, null);
		this.messageView = (TextView)innerMessage.findViewById(R.id.message);
		
		this.setView(innerMessage);
	}

	/**
	 * The apply methods return this typed as CustomAlertBuilder, so a chain can keep the custom
	 * type, while the overridden setters return the base builder type.
	 */
	public final CustomAlertBuilder applyIconRes(int icon) 
	{
		this.iconView.setImageResource(icon);
		return this;
	}
	
	public final CustomAlertBuilder applyTitle(CharSequence title) 
	{
		this.titleView.setText(title);
		return this;
	}
	
	public final CustomAlertBuilder applyMessage(CharSequence message) 
	{
		this.messageView.setText(message);
		return this;
	}

	// -----------
	// Overridden: standard setters are redirected to the custom views
	// -----------
	@Override public final AlertDialog.Builder setIcon(int id) {
		return this.applyIconRes(id);
	}
	@Override public final AlertDialog.Builder setIcon(Drawable icon) {
		this.iconView.setImageDrawable(icon);
		return this;
	}
	@Override public final AlertDialog.Builder setMessage(int id) {
		// The int overloads pass a string resource id to TextView.setText, which looks the text up
		// in the context's resources.
		this.messageView.setText(id);
		return this;
	}
	@Override public final AlertDialog.Builder setMessage(CharSequence message) {
		return this.applyMessage(message);
	}
	@Override public final AlertDialog.Builder setTitle(int id) {
		this.titleView.setText(id);
		return this;
	}
	@Override public final AlertDialog.Builder setTitle(CharSequence title) {
		return this.applyTitle(title);
	}
}
