/*
 * Shows a non-cancelable alert dialog with up to three buttons and reports the index of the
 * pressed button, either to a Java listener or, through the userdata overload, to a native
 * callback. The dialog is created on the main thread. If show is already on that thread it creates
 * the dialog directly. Otherwise the caller blocks until a Launcher posted to the UI thread has
 * created and shown it. The dialog is returned so it can be dismissed later.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeAlert
{
	public static interface Listener
	{
		void onClick(int cur);
	}

	private static class OnClickListener
		implements DialogInterface.OnClickListener
	{
		private Listener _listener;
		private int _value;

		public OnClickListener(Listener listener, int value)
		{
			_listener = listener;
			_value = value;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// Reports the fixed index from construction (0 positive, 1 neutral, 2 negative), not
			// Android's which code.
			_listener.onClick(_value);
		}
	}

	private static class Launcher
		implements Runnable
	{

		private AlertDialog.Builder _builder;
		private AlertDialog _dialog;

		public Launcher(AlertDialog.Builder builder)
		{
			_builder = builder;
			_dialog = null;
		}

		public void run()
		{
			synchronized (this)
			{
				_dialog = _builder.create();
				_dialog.show();

				// show takes this monitor before posting the Launcher and only releases it inside
				// wait, so this notify cannot happen before the caller waits.
				this.notify();
			}
		}

		public AlertDialog getDialog()
		{
			return _dialog;
		}
	}

	public static AlertDialog show(Listener listener, String title, String message, String[] buttons)
	{
		Activity activity = (Activity)Cocos2dxActivity.getContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		if (null != title)
		{
			builder.setTitle(title);
		}
		if (null != message)
		{
			builder.setMessage(message);
		}
		// buttons must be non-null; a shorter array or null entries leave those buttons out.
		if (1 <= buttons.length && buttons[0] != null)
		{
			builder.setPositiveButton(buttons[0], new OnClickListener(listener, 0));
		}
		if (2 <= buttons.length && buttons[1] != null)
		{
			builder.setNeutralButton(buttons[1], new OnClickListener(listener, 1));
		}
		if (3 <= buttons.length && buttons[2] != null)
		{
			builder.setNegativeButton(buttons[2], new OnClickListener(listener, 2));
		}

		AlertDialog dialog;

		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			dialog = builder.create();
			dialog.show();
		}
		else
		{
			Launcher launcher = new Launcher(builder);
			synchronized (launcher)
			{
				activity.runOnUiThread(launcher);
				try
				{
					// If interrupted, the stack trace is printed and getDialog can return null
					// because the dialog may not exist yet.
					launcher.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dialog = launcher.getDialog();
		}
		return dialog;
	}

	private static native void onAlertResult(long userdata, int cur);

	public static AlertDialog show(final long userdata, String title, String message, String[] buttons)
	{
		return show(
				new Listener()
				{
					@Override
					public void onClick(int cur)
					{
						// userdata goes back to native code unchanged, together with the index.
						onAlertResult(userdata, cur);
					}
				},
				title, message, buttons);
	}

	public static void dismiss(AlertDialog dialog)
	{
		dialog.dismiss();
	}
}
