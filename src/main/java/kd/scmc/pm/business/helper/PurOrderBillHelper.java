/*
 * Recomputes a purchase order's amounts in place from each billentry row's qty, taxprice and
 * taxrate, where taxrate is a percentage, then writes the three header totals as sums of the row
 * figures. An order with no rows gets zero totals.
 */
package kd.scmc.pm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 采购订单金额计算
 */
public class PurOrderBillHelper {

    private static final int AMOUNT_SCALE = 2;
    private static final int PRICE_SCALE = 10;
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 按分录的数量、含税单价和税率（百分比）重算分录的单价、金额、税额、价税合计，以及单据头合计
     *
     * @param bill 采购订单
     */
    public static void calcAllAmount(DynamicObject bill) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalTaxAmount = BigDecimal.ZERO;
        BigDecimal totalAllAmount = BigDecimal.ZERO;
        for (DynamicObject entry : bill.getDynamicObjectCollection("billentry")) {
            BigDecimal taxPrice = entry.getBigDecimal("taxprice");
            BigDecimal taxFactor = BigDecimal.ONE.add(entry.getBigDecimal("taxrate").divide(HUNDRED));
            // The tax-inclusive total is rounded first and the net amount is derived from it, so
            // amount plus tax always equals it exactly. Example: qty 20 at 11.3 with rate 13 gives
            // 226.00, amount 226 / 1.13 = 200.00, and tax 26.00.
            BigDecimal amountAndTax = entry.getBigDecimal("qty").multiply(taxPrice).setScale(AMOUNT_SCALE, RoundingMode.HALF_UP);
            BigDecimal amount = amountAndTax.divide(taxFactor, AMOUNT_SCALE, RoundingMode.HALF_UP);
            // The price divides the unrounded taxprice rather than amount by qty, so price times
            // qty can differ slightly from amount.
            entry.set("price", taxPrice.divide(taxFactor, PRICE_SCALE, RoundingMode.HALF_UP));
            entry.set("amount", amount);
            entry.set("taxamount", amountAndTax.subtract(amount));
            entry.set("amountandtax", amountAndTax);
            totalAmount = totalAmount.add(amount);
            totalTaxAmount = totalTaxAmount.add(amountAndTax.subtract(amount));
            totalAllAmount = totalAllAmount.add(amountAndTax);
        }
        bill.set("totalamount", totalAmount);
        bill.set("totaltaxamount", totalTaxAmount);
        bill.set("totalallamount", totalAllAmount);
    }
}
