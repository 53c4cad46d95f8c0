package in.gov.valberio.faceauth.data.errors;

import db.ErrorInfo;

/** Generic exception to deliver the model instance {@link ErrorInfo} */
public final class GenericException extends Exception {

  /** The object representing error details, see {@link ErrorInfo} */
  public final ErrorInfo errorInfo;

  /**
   * Constructor
   *
   * @param errorInfo object representing error details, see {@link ErrorInfo}
   */
  public GenericException(ErrorInfo errorInfo) {
    // errorInfo must not be null: its message is read before the field is set, so a null argument
    // fails here with a NullPointerException.
    super(errorInfo.getMessage());
    this.errorInfo = errorInfo;
  }
}
