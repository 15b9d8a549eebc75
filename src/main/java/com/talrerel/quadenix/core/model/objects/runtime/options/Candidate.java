package com.talrerel.quadenix.core.model.objects.runtime.options;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.objects.server.Option;

import java.io.Serializable;
import java.util.Comparator;

import app.util.DateUtils;

/**
 * This class relates an {@link Option} with its {@link OptionParams}, allowing {@link Comparable}-based
 * sorting.
 */
public final class Candidate implements Comparable<Candidate>, Serializable {

  // <editor-fold desc="PUBLIC STATIC ATTRIBUTES">

  public static final PriceComparator HIGHEST_PRICE_COMPARATOR =
    new PriceComparator(true, false);
  /**
   * The constructor is private, so these two comparators are the only ones.
   */
  public static final PriceComparator LOWER_PROMO_PRICE_COMPARATOR =
    new PriceComparator(false, true);
  // </editor-fold desc="PUBLIC STATIC ATTRIBUTES">

  // <editor-fold desc="PUBLIC ATTRIBUTES">

  /**
   * The option to store.
   */
  public final Option option;
  /**
   * Its option params.
   */
  public final OptionParams params;

  // </editor-fold desc="PUBLIC ATTRIBUTES">

  // <editor-fold desc="CONSTRUCTOR">

  /**
   * Construct a candidate based on an Option and OptionParams, without validation.
   */
  public Candidate(Option option, OptionParams params) {
    this.option = option;
    this.params = params;
  }

  // </editor-fold desc="CONSTRUCTOR">

  // <editor-fold desc="PRIVATE METHODS">

  /**
   * Compares first the validity status, then the priority, then optionally the price of the
   * option (from biggest to lowest) and the promo price (from lowest to biggest), then the params,
   * and finally the options themselves.
   */
  private int compareToInternal(
    final Candidate o,
    boolean compareHighestPrice,
    boolean compareLowerPromoPrice
  ) {
    // Short hands for the other option and the two params
    final Option rightOption = o.option;
    final OptionParams leftParams = this.params;
    final OptionParams rightParams = o.params;
    // 1. Comparing the validity, if only one option has validity dates, we always prefer it.
    if (leftParams.hasValidityDates && !rightParams.hasValidityDates) {
      // A negative result sorts this candidate first.
      return -1;
    } else if (!leftParams.hasValidityDates && rightParams.hasValidityDates) {
      return 1;
    }
    // 2. Comparing using the priority
    int partialResult;
    if (
      rightParams.priority == null && this.params.priority == null
    ) {
      partialResult = 0;
    } else if (rightParams.priority == null) {
      // The ones without priority come second.
      partialResult = -1;
    } else if (this.params.priority == null) {
      // The ones without priority come second.
      partialResult = 1;
    } else {
      // This is the case where both priorities are defined.
      partialResult =
        DateUtils.compareNullable(
          this.params.priority,
          rightParams.priority
        );
    }
    if (partialResult != 0) {
      return partialResult;
    }
    // 3. Comparing using the highest price of the option.
    if (compareHighestPrice) {
      // The arguments are swapped so that the higher price sorts first.
      partialResult =
        DateUtils.compareNullable(
          rightOption.price(null),
          this.option.price(null)
        );
      if (partialResult != 0) {
        return partialResult;
      }
    }
    // 4. The second behavior is used when we want a promo price.
    if (compareLowerPromoPrice) {
      // The arguments keep their order so that the lower promo price sorts first.
      partialResult =
        DateUtils.compareNullable(
          this.option.promoPrice(),
          rightOption.promoPrice()
        );
      if (partialResult != 0) {
        return partialResult;
      }
    }
    // 5. Comparing using the params
    partialResult = this.params.compareTo(rightParams);
    if (partialResult != 0) {
      return partialResult;
    }
    // 6. Finally comparing the options themselves
    return this.option.compareTo(rightOption);
  }

  // </editor-fold desc="PRIVATE METHODS">

  // <editor-fold desc="INTERNAL OVERRIDE METHODS">

  @Override
  public boolean equals(Object o) {
    // The exact class is checked, and equality covers only params and option, matching hashCode.
    if (o == null || o.getClass() != Candidate.class) {
      return false;
    }
    final Candidate c = (Candidate) o;
    if (!DateUtils.equalsNullable(this.params, c.params)) {
      return false;
    } else if (!DateUtils.equalsNullable(this.option, c.option)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = DateUtils.combineHash(result, this.params);
    result = DateUtils.combineHash(result, this.option);
    return result;
  }

  @Override
  public String toString() {
    return ModelHelpers
      .newBuilderFrom("Candidate: ")
      .append(this.option)
      .append(", ")
      .append(this.params)
      .toString();
  }

  // </editor-fold desc="INTERNAL OVERRIDE METHODS">

  // <editor-fold desc="INTERFACE COMPARABLE">

  @Override
  public int compareTo(Candidate o) {
    // Natural ordering skips both price steps, so only validity, priority, params and option
    // count.
    return this.compareToInternal(o, false, false);
  }

  // </editor-fold desc="INTERFACE COMPARABLE">

  // <editor-fold desc="PRICE COMPARATOR">

  /**
   * Compares candidates, optionally preferring the highest price or the lowest promo price.
   */
  public static class PriceComparator implements Comparator<Candidate> {

    // <editor-fold desc="PRIVATE ATTRIBUTES">

    private final boolean chooserHighestPrice;
    private final boolean chooserLowerPromoPrice;

    // </editor-fold desc="PRIVATE ATTRIBUTES">

    // <editor-fold desc="CONSTRUCTOR">

    private PriceComparator(
      boolean chooserHighestPrice,
      boolean chooserLowerPromoPrice
    ) {
      this.chooserHighestPrice = chooserHighestPrice;
      this.chooserLowerPromoPrice = chooserLowerPromoPrice;
    }

    // </editor-fold desc="CONSTRUCTOR">

    // <editor-fold desc="INTERFACE COMPARATOR">

    @Override
    public int compare(Candidate o1, Candidate o2) {
      // The receiver is always o1, so o1 is the left side of every step.
      return o1.compareToInternal(
        o2,
        chooserHighestPrice,
        chooserLowerPromoPrice
      );
    }

    // </editor-fold desc="INTERFACE COMPARATOR">

  }

  // </editor-fold desc="PRICE COMPARATOR">
}
