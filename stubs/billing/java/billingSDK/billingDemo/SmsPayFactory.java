/*
 * Stand-in for the billing SDK's SmsPayFactory (billingSDK.billingDemo), which is not rebuilt here.
 * It takes no payment: pay() answers unpaid unless a test has called setPaidForTest(true).
 */
package billingSDK.billingDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class SmsPayFactory
{
	public interface SmsPurchaseListener
	{
		void onPurchaseSucceed();

		void onPurchaseInfo(String info);

		void onPurchaseFailed(String result);

		void onPurchaseCanceld();
	}

	public interface SmsExitGameListener
	{
		void onExitGameConfirmExit();

		void onExitGameCancelExit();
	}

	private static SmsPayFactory sInstance;

	private static boolean sPaidForTest;

	public static void init(Activity activity)
	{
		getInstance();
	}

	public static SmsPayFactory getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SmsPayFactory();
		}
		return sInstance;
	}

	/** For tests only: makes every later pay() succeed (true) or fail (false). */
	public static void setPaidForTest(boolean paid)
	{
		sPaidForTest = paid;
	}

	/** Answers at once, on the calling thread. */
	public void pay(Context context, int index, SmsPurchaseListener listener, boolean showDialog)
	{
		if (sPaidForTest)
		{
			listener.onPurchaseSucceed();
		}
		else
		{
			listener.onPurchaseFailed("No billing SDK here: purchase " + index + " not paid");
		}
	}

	public void exitGame(final Context context, final SmsExitGameListener listener)
	{
		onUiThread(context, new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(context).setMessage("Exit the game?")
						.setPositiveButton("Exit", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								listener.onExitGameConfirmExit();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								listener.onExitGameCancelExit();
							}
						}).show();
			}
		});
	}

	public void viewMoreGames(final Context context)
	{
		onUiThread(context, new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, "More games are offered by the billing SDK.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isMusicEnabled()
	{
		return true;
	}

	public void onResume(Activity activity)
	{
	}

	public void onPause(Activity activity)
	{
	}

	// Callers may be on the rendering thread; dialogs and toasts need the UI thread.
	private static void onUiThread(Context context, Runnable r)
	{
		if (context instanceof Activity)
		{
			((Activity) context).runOnUiThread(r);
		}
		else
		{
			r.run();
		}
	}
}
