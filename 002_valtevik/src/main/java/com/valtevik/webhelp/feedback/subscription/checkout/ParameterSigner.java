package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.webhelp.feedback.subscription.checkout.params.BuyParam;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Signs the parameters sent to the checkout pages and checks the ones they send back
 * (HMAC SHA-256 with the secret word, values sorted by parameter name).
 */
public class ParameterSigner extends HmacSigner {

  private static final Comparator<BuyParam> NAME_COMPARATOR = Comparator.comparing(BuyParam::getName);

  private static final BuyParam[] RETURN_PARAMETERS = {
      BuyParam.CUSTOMER_EXT_REF, BuyParam.RETURN_TYPE, BuyParam.RETURN_URL};

  private static final BuyParam[] PRODUCT_PARAMETERS = {BuyParam.PROD, BuyParam.QTY};

  public ParameterSigner(String secretWord) throws NoSuchAlgorithmException, InvalidKeyException {
    super(secretWord, "HmacSHA256");
  }

  /**
   * Signs the return and the product parameters that are present.
   */
  public String signParameters(Map<BuyParam, String> parameters) {
    return sign(Stream.of(RETURN_PARAMETERS, PRODUCT_PARAMETERS), parameters);
  }

  /**
   * Signs the return parameters that are present.
   */
  public String signParameterMap(Map<BuyParam, String> parameters) {
    return sign(Stream.<BuyParam[]>of(RETURN_PARAMETERS), parameters);
  }

  /**
   * Signs the values of all the parameters but the signature, sorted by name.
   */
  public String signStringParameters(Map<String, String> parameters) {
    return sign(parameters.keySet().stream()
        .filter(key -> !BuyParam.SIGNATURE.getName().equals(key))
        .sorted()
        .map(parameters::get)
        .collect(Collectors.toList()));
  }

  private String sign(Stream<BuyParam[]> groups, Map<BuyParam, String> parameters) {
    return sign(groups.flatMap(Stream::of)
        .sorted(NAME_COMPARATOR)
        .map(parameters::get)
        .filter(Objects::nonNull)
        .collect(Collectors.toList()));
  }
}
