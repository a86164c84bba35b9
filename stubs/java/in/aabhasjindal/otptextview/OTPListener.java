// Stands in for OtpTextView's listener (library not served by any registry).
package in.aabhasjindal.otptextview;

public interface OTPListener {

    void onInteractionListener();

    void onOTPComplete(String otp);
}
