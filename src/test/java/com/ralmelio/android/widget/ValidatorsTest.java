/*
 * Checks the EditText validators: required, numeric and regexp checks on the text, OrValidator
 * combining them, and a RemoteValidator whose check finishes later through a callback. Each
 * isValid reads the EditText's current text, so the tests change the text between checks.
 */
package com.ralmelio.android.widget;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.ralmelio.android.widget.validationedittext.ValidatorInfo;
import com.ralmelio.android.widget.validationedittext.validator.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
    @Test
    public void validatorsCheckTheText() throws Exception {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        RequiredValidator required = new RequiredValidator("必填");
        NumericValidator numeric = new NumericValidator("数字");
        RegexpValidator mobile = new RegexpValidator("手机", "1\\d{10}");
        et.setText("  ");
        // Text of only spaces counts as empty for RequiredValidator.
        assertFalse(required.isValid(et));
        et.setText("138");
        assertTrue(required.isValid(et));
        assertTrue(numeric.isValid(et));
        assertFalse(mobile.isValid(et)); // the whole text must match
        et.setText("13800000000");
        assertTrue(mobile.isValid(et));

        // Or: passes on any child and takes its message
        OrValidator or = new OrValidator("或", mobile, numeric);
        et.setText("abc");
        // With no child passing, OrValidator reports its own message.
        assertFalse(or.isValid(et));
        assertEquals("或", or.getErrorMessage());
        et.setText("12");
        // The children are tried in order: mobile fails on "12", then numeric passes, so numeric's
        // message is kept.
        assertTrue(or.isValid(et));
        assertEquals("数字", or.getErrorMessage());
    }

    @Test
    public void remoteValidatorAnswersLaterAndHoldsAnOr() throws Exception {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        et.setText("12");
        AtomicReference<ValidatorInfo> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // validate's answer reaches completed later, and the latch lets the test wait for it.
        RemoteValidator remote = new RemoteValidator("远程", new RemoteValidator.RemoteValidatorCallback() {
            public ValidatorInfo validate() {
                return new ValidatorInfo(false, "已被使用");
            }

            public void completed(ValidatorInfo info) {
                result.set(info);
                done.countDown();
            }
        });
        OrValidator or = new OrValidator(remote, new NumericValidator("数字"));
        assertFalse(or.isValid(et)); // stops at the pending remote check although "12" is numeric
        assertTrue(or.getIsTesting());
        // Waits up to 5 seconds for the background check.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("已被使用", result.get().errorMessage);
        // Completed also clears the pending state of the children, as remote's flag shows.
        or.Completed();
        assertFalse(remote.getIsTesting());
    }
}
