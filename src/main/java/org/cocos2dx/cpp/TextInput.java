/*
 * Shows a non-cancelable dialog with a one-line text field and negative and positive buttons. It
 * reports the entered text, or null on cancel, either to a Java listener or to a native callback
 * keyed by userdata. An optional filter caps the length in code points. The dialog is created on
 * the main thread in the same way as the alert: directly when show is already there, otherwise by
 * posting a Launcher and blocking until it has shown the dialog.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TextInput
{
	public static interface Listener
	{
		void onClick(String cur);
	}

	private static class MyLengthFilter
			implements InputFilter
	{
		/**
		 * Limit in code points, not chars.
		 */
		private final int mMax;

		public MyLengthFilter(int max)
		{
			mMax = max;
		}

		public CharSequence filter(CharSequence source,
				int start,
				int end,
				Spanned dest,
				int dstart,
				int dend)
		{
			// サロゲートペアを1文字として数える
			int keep = mMax - (dest.toString().codePointCount(0, dest.length()) - Character.codePointCount(dest, dstart, dend));
			// keep is how many code points may still go in: the limit minus the code points of
			// dest that lie outside the replaced span. Example: mMax 5, dest "abcd", nothing
			// replaced gives keep 1, so a paste of "xyz" is cut to "x". "" rejects the edit and
			// null accepts it unchanged.
			if (keep <= 0)
				return "";
			else if (keep >= Character.codePointCount(source, start, end))
				return null;
			else
			{
				// keep counts code points, so the cut never splits a surrogate pair. Example:
				// keep 1 on a two-char emoji returns the whole emoji.
				return source.subSequence(start, Character.offsetByCodePoints(source, start, keep));
			}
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

				// show holds this monitor from before posting until wait, so this notify always
				// finds the caller waiting.
				this.notify();
			}
		}

		public AlertDialog getDialog()
		{
			return _dialog;
		}
	}

	private static class OnDecideListener
			implements DialogInterface.OnClickListener
	{
		private Listener _listener;
		private EditText _editText;

		public OnDecideListener(Listener listener, EditText editText)
		{
			_listener = listener;
			_editText = editText;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			String text = _editText.getText().toString();

			// An empty field submits the placeholder, so it acts as a default value; with none it submits "".
			text = text.isEmpty() && _editText.getHint() != null ? _editText.getHint().toString() : text;

			_listener.onClick(text);
		}
	}

	private static class OnCancelListener
			implements DialogInterface.OnClickListener
	{
		private Listener _listener;

		public OnCancelListener(Listener listener)
		{
			_listener = listener;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// null lets the receiver tell a cancel from an empty submission.
			_listener.onClick(null);
		}
	}

	public static AlertDialog show(Listener listener, String title, String message, String text, String placeholder, int maxLength)
	{
		Activity activity = (Activity)Cocos2dxActivity.getContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		if (title != null)
		{
			builder.setTitle(title);
		}
		if (message != null)
		{
			builder.setMessage(message);
		}
		EditText editText = new EditText(activity);
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The initial text is set before the filter is installed, so it is never cut. If it
		// already reaches maxLength, keep is zero or less and typing is rejected until characters
		// are deleted.
		editText.setText(text);
		editText.setHint(placeholder);
		// A maxLength of zero or less means no limit.
		if (maxLength > 0)
		{
			editText.setFilters(new InputFilter[] {new MyLengthFilter(maxLength)});
		}
		// Puts the cursor after the prefilled text.
		editText.setSelection(editText.getText().length());
		builder.setView(editText);
		builder.setNegativeButton("キャンセル", new OnCancelListener(listener));
		builder.setPositiveButton("決定", new OnDecideListener(listener, editText));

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
					// If interrupted, the trace is printed and the returned dialog may be null.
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

	private static native void onAlertResult(long userdata, String text);

	public static AlertDialog show(final long userdata, String title, String message, String text, String placeholder, int maxLength)
	{
		return show(
				new Listener()
				{
					@Override
					public void onClick(String text) { TextInput.onAlertResult(userdata, text); }
				},
				title, message, text, placeholder, maxLength);
	}

	public static void dismiss(AlertDialog dialog)
	{
		dialog.dismiss();
	}
}
