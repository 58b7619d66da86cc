/*
 * Combines several validators into one, keeping them in a mutable list that subclasses read in
 * their own isValid logic. Validators can be passed to the constructor or added later with
 * enqueue. Completed is forwarded to each held validator in list order.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MultiValidator extends Validator {

    protected final List<Validator> validators;

    public MultiValidator(String customErrorMessage) {
        super(customErrorMessage);
        this.validators = new ArrayList<>();
    }

    public MultiValidator(String customErrorMessage, Validator... validators) {
        super(customErrorMessage);
        if (validators == null) {
            throw new NullPointerException("validators is null");
        }
        // The array is copied into an ArrayList because Arrays.asList returns a fixed-size view,
        // and add on that view in enqueue would throw UnsupportedOperationException.
        this.validators = new ArrayList<Validator>(Arrays.asList(validators));
    }

    public void enqueue(Validator newValidator) {
        validators.add(newValidator);
    }

    @Override
    public void Completed() {
        for (Validator v:validators) {
            v.Completed();
        }
    }
}
