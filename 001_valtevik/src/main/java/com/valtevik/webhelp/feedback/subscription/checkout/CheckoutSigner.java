/*
 * Computes HMAC-SHA256 signatures over checkout request parameters by passing an ordered list of
 * values to the inherited sign method. The two typed methods pick a fixed set of parameters, order
 * them by name and drop the ones the map lacks. The raw method instead signs every entry except
 * the signature itself.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.valtevik.webhelp.feedback.subscription.checkout.params.BuyParam;

public class CheckoutSigner extends HmacSigner {

    /**
     * Orders parameters by name string, so the value order follows the alphabetical order of the
     * names, not the order in the arrays below.
     */
    private static final Comparator<BuyParam> NAME_COMPARATOR = (o1, o2) -> o1.getName().compareTo(o2.getName());

    private static final BuyParam[] RETURN_PARAMETERS = {
            BuyParam.CUSTOMER_EXT_REF,
            BuyParam.RETURN_TYPE,
            BuyParam.RETURN_URL};

    private static final BuyParam[] PRODUCT_PARAMETERS = {BuyParam.PROD, BuyParam.QTY};

    private static final String ALGORITHM = "HmacSHA256";

    public CheckoutSigner(String secretKey) throws NoSuchAlgorithmException, InvalidKeyException {
        super(secretKey, ALGORITHM);
    }

    /**
     * Only the return parameters are included. An entry that is absent from the map is skipped
     * rather than signed as an empty slot, so the later values move up one position.
     */
    public String signReturnParams(Map<BuyParam, String> params) {
        return sign(Stream.of(RETURN_PARAMETERS)
                .sorted(NAME_COMPARATOR)
                .map(params::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    public String signCheckoutParams(Map<BuyParam, String> params) {
        // Return parameters and product parameters are sorted together by name into one list, so
        // the product values can fall between return values.
        return sign(Stream.concat(Stream.of(RETURN_PARAMETERS), Stream.of(PRODUCT_PARAMETERS))
                .sorted(NAME_COMPARATOR)
                .map(params::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    /**
     * Keys are sorted in natural String order and the signature key is left out. Values are not
     * null-filtered here, so a key that maps to null stays in the list.
     */
    public String signRawParams(Map<String, String> params) {
        return sign(
                params.keySet().stream()
                        .filter(key -> !BuyParam.SIGNATURE.getName().equals(key))
                        .sorted()
                        .map(params::get)
                        .collect(Collectors.toList()));
    }
}
