package com.pridalio.android.gamebase.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.errorreport.ErrorEvent;
import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

/**
 * 유효성 검사에 사용되는 함수 모음
 */
public final class Validate {
    /**
     * Every check below reports through this shared reporter and never throws itself, so execution
     * continues after a failed check.
     */
    private static com.pridalio.android.gamebase.errorreport.ErrorReporter errorReporter =
            new com.pridalio.android.gamebase.errorreport.ErrorReporter();

    /**
     * 인자가 null 인지 확인한다. null 이면 예외를 오류 리포터에 전달한다.
     *
     * @param arg 인자의 값
     * @param name 인자의 이름
     */
    public static void checkNotNull(Object arg, String name) {
        // A null argument is only reported; the caller keeps running with null.
        if (arg == null) {
            errorReporter.report(new NullPointerException("Argument '" + name + "' cannot be null"));
        }
    }

    /**
     * 문자열이 null 또는 비었는지 확인한다. 문자열이 null 또는 비어있으면 예외를 오류 리포터에 전달한다.
     *
     * @param arg 인자의 값
     * @param name 인자의 이름
     */
    public static void checkNotBlank(String arg, String name) {
        // Null and "" both fail; whitespace-only strings pass.
        if (StringUtils.isNullOrEmpty(arg)) {
            errorReporter.report(new IllegalArgumentException("Argument '" + name + "' cannot be null or empty"));
        }
    }

    /**
     * 문자열이 비었는지 확인한다. 문자열이 비었으면 예외를 오류 리포터에 전달한다.
     *
     * @param arg 인자의 값
     * @param name 인자의 이름
     */
    public static void checkNotEmpty(String arg, String name) {
        // A null argument throws NullPointerException here; use checkNotBlank when null must also
        // be caught.
        if (arg.isEmpty()) {
            errorReporter.report(new IllegalArgumentException("Argument '" + name + "' cannot be empty"));
        }
    }

    /**
     * Map 타입의 객체가 비었는지 확인한다. Map 타입의 객체가 비었으면 예외를 오류 리포터에 전달한다.
     *
     * @param arg 인자의 값
     * @param name 인자의 이름
     */
    public static void checkNotEmpty(Map<?, ?> arg, String name) {
        // A null map throws NullPointerException here rather than being reported.
        if (arg.isEmpty()) {
            errorReporter.report(new IllegalArgumentException("Argument '" + name + "' cannot be empty"));
        }
    }

    /**
     * 현재 스레드가 메인 스레드인지 확인한다.
     * 메인 스레드가 아니면 예외를 오류 리포터에 전달한다.
     */
    public static void checkMainThread() {
        checkMainThread("This method should be called from the UI thread.");
    }

    /**
     * 현재 스레드가 메인 스레드인지 확인한다.
     * 메인 스레드가 아니면 예외를 오류 리포터에 전달한다.
     * 예외 메시지를 전달 받는다.
     *
     * @param message 예외 메시지
     */
    public static void checkMainThread(String message) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        // Looper.myLooper() is null on a thread without a looper, which counts as not the main
        // thread.
        if (!mainLooper.equals(myLooper)) {
            errorReporter.report(new IllegalStateException(message));
        }
    }

    /**
     * 현재 스레드가 메인 스레드인지 확인한다.
     * 메인 스레드이면 예외를 오류 리포터에 전달한다.
     */
    public static void checkNotMainThread() {
        checkNotMainThread("This method should not be called from the UI thread.");
    }

    /**
     * 현재 스레드가 메인 스레드인지 확인한다.
     * 메인 스레드이면 예외를 오류 리포터에 전달한다.
     * 예외 메시지를 전달 받는다.
     *
     * @param message 예외 메시지
     */
    public static void checkNotMainThread(String message) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (mainLooper.equals(myLooper)) {
            errorReporter.report(new IllegalStateException(message));
        }
    }

    /**
     * 전달 받은 Context 가 인터넷 사용 권한이 있는지 확인한다.
     *
     * @param context Android Context
     */
    public static void checkInternetPermission(Context context) {
        checkInternetPermission(context, true);
    }

    /**
     * 전달 받은 Context 가 인터넷 사용 권한이 있는지 확인한다.
     *
     * @param context Android Context
     * @param isRaiseException 권한이 없을때 예외를 오류 리포터에 전달할지 여부 (아니면 경고 로그만 남긴다)
     */
    public static void checkInternetPermission(Context context, boolean isRaiseException) {
        // A null context is reported, but the call below then throws NullPointerException.
        checkNotNull(context, "context");

        // checkCallingOrSelfPermission also passes when this process itself holds the permission.
        int checkResult = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        if (checkResult == PackageManager.PERMISSION_DENIED) {
            String errorMessage = "No internet permissions granted for the app, "
                    + "please add <uses-permission android:name=\"android.permission.INTERNET\" "
                    + "/> to your AndroidManifest.xml.";

            if (isRaiseException) {
                errorReporter.report(new IllegalStateException(errorMessage));
            } else {
                Logger.w("Validate", errorMessage);
            }
        }
    }

    /**
     * 전달 받은 오류 이벤트를 오류 리포터에 전달한다.
     *
     * @param errorEvent 오류 이벤트 객체
     */
    public static void reportError(ErrorEvent errorEvent) {
        // A null event is ignored silently.
        if (errorEvent != null) {
            errorReporter.report(errorEvent);
        }
    }
}
