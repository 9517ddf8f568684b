package especial.core.model;

import java.io.Serializable;

public class ShoppingCart implements Serializable {
    public static class Address implements Serializable {}
    public static class Adjustment implements Serializable {}
    public static class CartItem implements Serializable {}
    public static class DeliveryTimeMessage implements Serializable {}
    public static class VariantOptions implements Serializable {}
}
