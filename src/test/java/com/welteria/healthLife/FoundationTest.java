/*
 * Unit checks of the helpers the screens rely on: two-decimal amounts and date formatting, ID-card
 * validation, RSA encryption of the password with a key served as Base64 modulus and exponent, and
 * the pull-down and pull-up gestures of the refresh view. Each test calls the helper directly,
 * with no server or activity involved.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.welteria.healthLife.utils.Base64Utils;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.IdCardUtil;
import com.welteria.healthLife.utils.RSAUtils;
import com.welteria.healthLife.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/** The rules the jobs rest on: amounts and dates as shown, the ID-card check of the profile,
 * the password encryption of login, and the pull gestures of the paged lists. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void amountsAndDatesAreShownAsTheScreensExpect() {
        assertEquals("12.50", CommonUtils.getTwoDecimal(12.5f));
        // Zero still gets two decimals rather than an empty or integer string.
        assertEquals("0.00", CommonUtils.getTwoDecimal(0f));
        // GregorianCalendar months start at zero, so 0 is January; the time is built in the
        // default time zone, as the formatters are expected to read it.
        long time = new java.util.GregorianCalendar(2026, 0, 5, 9, 3, 7).getTimeInMillis();
        assertEquals("2026-01-05", CommonUtils.getDay(time));
        assertEquals("2026-01-05 09:03:07", CommonUtils.getDayAndTime(time));
    }

    @Test
    public void idCardNeedsFormatPastBirthDateAndCheckDigit() {
        assertTrue(IdCardUtil.verify("11010519491231002X"));
        // A lower-case check character must be accepted as well.
        assertTrue(IdCardUtil.verify("11010519491231002x"));
        // Same digits with a wrong check digit, so only the final character makes it invalid.
        assertFalse(IdCardUtil.verify("110105194912310021"));
        // Month 13 fails the birth-date rule even though the length and digits are valid.
        assertFalse(IdCardUtil.verify("110105194913310028"));
        assertFalse(IdCardUtil.verify("1101051949123100"));
        // Null must return false instead of throwing.
        assertFalse(IdCardUtil.verify(null));
    }

    @Test
    public void passwordEncryptedWithServedKeyDecryptsWithItsPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        // BigInteger.toByteArray is two's complement and can add a leading zero sign byte, which
        // the key reader has to tolerate.
        String modulus = Base64Utils.encode(pub.getModulus().toByteArray());
        String exponent = Base64Utils.encode(pub.getPublicExponent().toByteArray());

        byte[] cipherText = RSAUtils.encryptData("secret6".getBytes(),
                RSAUtils.getPublicKey(Base64Utils.decode(modulus), Base64Utils.decode(exponent)));
        // Decrypting with PKCS#1 padding and the private key requires encryptData to produce
        // standard padded RSA output.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String sent = Base64Utils.encode(cipherText);
        assertEquals("secret6", new String(cipher.doFinal(Base64Utils.decode(sent))));
        // Reading the bytes with signum 1 treats them as a positive magnitude, so a leading sign
        // byte does not change the modulus.
        assertEquals(pub.getModulus(), new BigInteger(1, Base64Utils.decode(modulus)));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        // The view comes from a real layout so its header and footer children exist.
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_base_order, null);
        PullToRefreshView view = (PullToRefreshView) layout.findViewById(R.id.ptrv);
        // An array lets the lambdas count the header calls in slot 0 and the footer calls in slot
        // 1.
        int[] calls = new int[2];
        view.setOnHeaderRefreshListener(v -> calls[0]++);
        view.setOnFooterRefreshListener(v -> calls[1]++);
        // An exact 400 by 800 size gives the view room to track a 600-pixel drag.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);

        drag(view, 100, 700);
        assertEquals(1, calls[0]);
        // The header refresh is completed first, so the pull-up that follows starts from an idle
        // view.
        view.onHeaderRefreshComplete();
        drag(view, 700, 100);
        assertEquals(1, calls[1]);
        // The footer refresh was never completed, so a second pull-up must not fire its listener
        // again.
        drag(view, 700, 100);
        assertEquals("no second load while one is under way", 1, calls[1]);
    }

    /**
     * Sends down, two moves through the midpoint, then up, 50 ms apart at x 200, so the view sees
     * a continuous vertical drag.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, toY, 0));
    }
}
