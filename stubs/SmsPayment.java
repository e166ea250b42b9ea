/**
 * Stand-in for the operator's SMS billing service, which BasketballCanvas hands every key to
 * while the intro's loading stage (SplashScreen.stage 12) runs. It sends nothing and buys
 * nothing: the game stays unpaid.
 */
public class SmsPayment {
    public static void onKey(int keyCode) {
    }
}
