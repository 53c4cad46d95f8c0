/*
 * Turns a server ApiError into the ErrorInfo the app reports.
 */
package app.network;

import db.ErrorInfo;

import in.gov.valberio.utility.errors.ApiError;

public interface ApiErrorConverter {

  ErrorInfo convert(ApiError apiError);
}
