/*
 * Maps failures to user-facing strings read from the application instance's resources.
 * exceptionHandler sorts a Throwable by its type and hands HTTP errors to convertStatusCode.
 * convertStatusCode groups a status code into its hundreds range. getErrorMsg looks up a backend
 * error code in a fixed table. Each method starts from the unknown-mistake string and keeps it
 * when nothing matches, so unmatched input still yields readable text.
 */
package com.renlalia.wanyoucloud.retrofit.Utils;

import android.content.Context;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public class RxExceptionUtil {
    public static String exceptionHandler(Throwable e) {
        // This default covers any Throwable not matched below, including null, because instanceof
        // is false for null.
        String errorMsg = BaseApplication.getThis().getString( R.string.unknown_mistake);
        if (e instanceof UnknownHostException) {
            errorMsg =BaseApplication.getThis().getString( R.string.network_unavailable);
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = BaseApplication.getThis().getString(R.string.request_network_timeout);
        } else if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            errorMsg = convertStatusCode(exception.code());
        } else if (e instanceof ParseException || e instanceof JSONException|| e instanceof JSONException) {
            errorMsg = BaseApplication.getThis().getString(R.string.data_parsing_error);
        }
        return errorMsg;
    }

    /**
     * Ranges are checked from 500 down and are half-open. So 500 and 599 take the first branch,
     * while 600, 200 or a negative code fall through to the unknown text.
     */
    public static String convertStatusCode(int  code) {
        String msg;
        if (code >= 500 && code < 600) {
            msg = BaseApplication.getThis().getString(R.string.service_request_error);
        } else if (code >= 400 && code < 500) {
            msg = BaseApplication.getThis().getString(R.string.error_processing_request_by_server);
        } else if (code >= 300 && code < 400) {
            msg = BaseApplication.getThis().getString(R.string.request_redirected_to_another_page);
        } else {
            msg = BaseApplication.getThis().getString(R.string.unknown_mistake);
        }
        return msg;
    }

    /***
     * 获取后台错误码对应的错误信息
     */
    public static String getErrorMsg(int error_code, Context context) {
        String errorMsg="";
        // A null context falls back to the application instance, so callers with no Activity at
        // hand may pass null.
        if (context==null){
            context=BaseApplication.getThis();
        }
        // This is the default for codes with no case, such as 1, 25 to 27, or negatives.
        errorMsg = context.getString(R.string.unknown_mistake);
        // The cases are not in numeric order. Each one ends in break, so exactly one string
        // replaces the default.
        switch (error_code) {
            // Code 0 maps to the operation-failed text, not to success.
            case 0:
                errorMsg = context.getString(R.string.operation_failed);
                break;
            // Codes 16 and 17 split restore-permission failures by target, file or folder.
            case 16:
                errorMsg = context.getString(R.string.insufficient_restore_file_permissions);
                break;
            case 17:
                errorMsg = context.getString(R.string.insufficient_restore_folder_permissions);
                break;
            case 23:
                // Codes 22 and 23 sit apart from their neighbours in the table. Reordering cases
                // is harmless because each one breaks.
                errorMsg = context.getString(R.string.restores_file_cannot_exceed_30);
                break;
            case 22:
                errorMsg = context.getString(R.string.delete_file_cannot_exceed_30);
                break;
            case 21:
                errorMsg = context.getString(R.string.only_office_service_not_turned_on);
                break;
            case 24:
                errorMsg = context.getString(R.string.user_password_error);
                break;
            case 2:
                errorMsg = context.getString(R.string.interface_does_not_exist);
                break;
            case 28:
                errorMsg = context.getString(R.string.permission_denied);
                break;
            case 3:
                errorMsg = context.getString(R.string.parameter_error);
                break;
            case 4:
                errorMsg = context.getString(R.string.renlalia_cloud_service_not_enabled);
                break;
            case 5:
                errorMsg = context.getString(R.string.user_does_not_exist);
                break;
            case 6:
                errorMsg = context.getString(R.string.wrong_old_password);
                break;
            case 7:
                errorMsg = context.getString(R.string.old_password_same_new_password);
                break;
            case 8:
                errorMsg = context.getString(R.string.no_private_space_set);
                break;
            case 9:
                errorMsg = context.getString(R.string.no_public_space_set);
                break;
            case 10:
                errorMsg = context.getString(R.string.no_shared_space_set);
                break;

            case 11:
                errorMsg = context.getString(R.string.file_not_exists);
                break;

            case 12:
                errorMsg = context.getString(R.string.folder_does_not_exist);
                break;

            case 13:
                errorMsg = context.getString(R.string.no_permission_to_delete_files);
                break;

            case 14:
                errorMsg = context.getString(R.string.no_permission_to_delete_folders);
                break;

            case 15:
                errorMsg = context.getString(R.string.path_does_not_exist);
                break;

            // Code 18 is for editing a file; codes 13 and 14 are for deleting.
            case 18:
                errorMsg = context.getString(R.string.file_has_no_permission_edit);
                break;
            case 19:
                errorMsg = context.getString(R.string.onlyoffice_service_not_installed);
                break;
            case 20:
                errorMsg = context.getString(R.string.ufile_explorer_not_installed);
                break;
        }
        // When no case matched, the unknown-mistake text is returned. The empty string assigned at
        // the start is always overwritten before this point.
        return errorMsg;
    }
}
