package com.kwad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.kwad.server.DataManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network checks, the network error toast and the app's simple dialogs.
 */
public class AppUtils {

    /**
     * Shown when a request fails for lack of a network. Does nothing without a context.
     */
    public static void showErrorToast(Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when a network interface other than loopback is up. It sends nothing, so it is safe
     * on the UI thread.
     */
    public static boolean isInternetAvailable() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            KwadLog.log("AppUtils", "network interfaces: " + e.toString());
        } catch (NullPointerException e) {
            // no interfaces at all
        }
        return false;
    }

    /**
     * A message with an OK button.
     */
    public static void infoDialog(Context context, String title, String message) {
        infoDialog(context, title, message, null);
    }

    /**
     * A message with an OK button. OK calls onOk (when given) with null.
     */
    public static void infoDialog(Context context, String title, String message,
                                  final DataManager.OnActionPasser onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onPassedDatas(null);
                        }
                    }
                })
                .show();
    }

    /**
     * A question with two buttons. Only the positive one calls onPositive (with null); the negative
     * one closes the dialog.
     */
    public static void simpleAskingDialog(Context context, String title, String message,
                                          String positiveLabel, String negativeLabel,
                                          final DataManager.OnActionPasser onPositive) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onPositive != null) {
                            onPositive.onPassedDatas(null);
                        }
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
