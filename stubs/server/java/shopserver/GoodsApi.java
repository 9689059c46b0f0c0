package shopserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Shop server stand-in: goods of the categories and their details.
 * A goods record (collection "goods") holds id, name, picture, categoryTwo, originalPrice, three
 * price tiers (wholesaleNumberOne..Three: the first quantity of each tier; wholesalePriceOne..Three:
 * its unit price), freight, inventory (an integer), address, proSpecifications, sales, and the
 * flags hot and special.
 */
public class GoodsApi {
    static void register(ShopServer server) {
    }

    /**
     * The unit price of the tier a quantity falls in: a tier starts at its quantity and ends where
     * the next one starts; below the first tier the first price applies.
     */
    public static double unitPrice(JSONObject goods, int number) {
        if (number >= goods.getIntValue("wholesaleNumberThree")) {
            return goods.getDoubleValue("wholesalePriceThree");
        }
        if (number >= goods.getIntValue("wholesaleNumberTwo")) {
            return goods.getDoubleValue("wholesalePriceTwo");
        }
        return goods.getDoubleValue("wholesalePriceOne");
    }

    /** an amount as the app shows it, with two decimals */
    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
}
