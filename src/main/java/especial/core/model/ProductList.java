/*
 * Describes one product-listing result as a tree of Serializable objects. The products carry their
 * images, prices, variants and coupon offers. Page-level extras sit alongside them: promotions,
 * deals, store tiles, filters, sort options and one in-app notification. Every nested class is
 * static and Serializable, so a whole ProductList, with each list element, can be serialized in
 * one piece. Most values have getters only; the few setters let selection flags, a product's like
 * data and some display fields be changed in place.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape; adding, removing
 * or renaming members makes previously serialized instances unreadable.
 */
public class ProductList implements Serializable {
    /**
     * Has no initialiser, so it is null unless something assigns it; callers should check before
     * iterating.
     */
    private List<Product> results;
    private List<Promotion> promotions;
    private String title;
    /**
     * Element types come from BlogFeed and BollywoodStyleCheck, whose nested classes are
     * Serializable, as serializing these lists requires.
     */
    private List<BlogFeed.BlogData> blog_data;
    private List<BollywoodStyleCheck.BSCData> bollywood_style_check_data;
    private String empty_response_handled;
    private List<DealItem> category_deals;
    private List<StoreItem> category_store;
    private String category_url_link;
    private String url_label;
    /**
     * Held as text, so the count must be parsed before arithmetic, e.g. "120" to 120;
     * Integer.parseInt throws on non-numeric text.
     */
    private String products_count;
    private String url;
    /**
     * false unless set; read through isredirect.
     */
    private boolean redirect;
    private List<FilterNew> filters_new;
    /**
     * A single notification object rather than a list; null when absent.
     */
    private InAppNotif in_app_notification;
    private List<Sort> sort;

    /**
     * Returns the stored list itself, not a copy, so editing it changes this ProductList.
     */
    public List<Product> getResults() {
        return results;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public String getTitle() {
        return title;
    }

    public List<BlogFeed.BlogData> getBlog_data() {
        return blog_data;
    }

    public List<BollywoodStyleCheck.BSCData> getBollywood_style_check_data() {
        return bollywood_style_check_data;
    }

    public String getEmpty_response_handled() {
        return empty_response_handled;
    }

    public List<DealItem> getCategory_deals() {
        return category_deals;
    }

    public List<StoreItem> getCategory_store() {
        return category_store;
    }

    public String getCategory_url_link() {
        return category_url_link;
    }

    public String getUrl_label() {
        return url_label;
    }

    public String getProducts_count() {
        return products_count;
    }

    public String getUrl() {
        return url;
    }

    public List<FilterNew> getFilters_new() {
        return filters_new;
    }

    public InAppNotif getIn_app_notification() {
        return in_app_notification;
    }

    public List<Sort> getSort() {
        return sort;
    }

    /**
     * Named isredirect in lower case, unlike the other boolean getters in this file.
     */
    public boolean isredirect() {
        return redirect;
    }

    /**
     * One listing entry. Its only setters are for slug, title, image, like_count, liked, hearted
     * and selectedSize, so these are the only fields that can be changed in place.
     */
    public static class Product implements Serializable {
        /**
         * id and product_id are separate values; getFacebookProductId returns product_id, not id.
         */
        private String id;
        private String product_id;
        private String slug;
        private String name;
        private String title;
        private String brand;
        private String brand_slug;
        private String category;
        private String category_id;
        private String description;
        private String seo_title;
        private String permalink;
        private String image;
        /**
         * Image dimensions as ints, 0 when never set.
         */
        private int image_width;
        private int image_height;
        /**
         * A list of Image entries, separate from the single image string above.
         */
        private List<Image> images;
        /**
         * Prices are strings while discount is an int, so any price comparison needs parsing
         * first.
         */
        private String price;
        private String original_price;
        private int discount;
        /**
         * Null when the product has no coupon offer; check before reading its fields.
         */
        private CouponOffer coupon_offer;
        private String product_stamp;
        private String return_exchange_message;
        private String seller;
        private String seller_rating;
        private String seller_display_str;
        private String product_quality_rating;
        private String activity_object_id;
        /**
         * like_count is text and liked is a boolean, so recording a like means setting both, e.g.
         * setLiked(true) and setLike_count("6") after "5".
         */
        private String like_count;
        private boolean liked;
        private boolean hearted;
        private boolean highlight;
        private boolean look;
        private boolean size_chart_exists;
        /**
         * variant_data_main and sizes share the VariantDataMain element type, so both lists carry
         * price, discount and coupon data per entry.
         */
        private List<VariantDataMain> variant_data_main;
        private List<VariantDataMain> sizes;
        /**
         * The only camelCase field among the product data; its setter lets a chosen size be stored
         * on the product.
         */
        private String selectedSize;
        private String image_link;
        private String text;
        private String filters_link;

        public String getId() {
            return id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBrand() {
            return brand;
        }

        public String getBrand_slug() {
            return brand_slug;
        }

        public String getCategory() {
            return category;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getDescription() {
            return description;
        }

        public String getSeo_title() {
            return seo_title;
        }

        public String getPermalink() {
            return permalink;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getImage_width() {
            return image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public List<Image> getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public int getDiscount() {
            return discount;
        }

        public CouponOffer getCoupon_offer() {
            return coupon_offer;
        }

        public String getProduct_stamp() {
            return product_stamp;
        }

        public String getReturn_exchange_message() {
            return return_exchange_message;
        }

        public String getSeller() {
            return seller;
        }

        public String getSeller_rating() {
            return seller_rating;
        }

        public String getSeller_display_str() {
            return seller_display_str;
        }

        public String getProduct_quality_rating() {
            return product_quality_rating;
        }

        public String getActivity_object_id() {
            return activity_object_id;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public boolean isHearted() {
            return hearted;
        }

        public void setHearted(boolean hearted) {
            this.hearted = hearted;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public boolean isLook() {
            return look;
        }

        public boolean isSize_chart_exists() {
            return size_chart_exists;
        }

        public List<VariantDataMain> getVariant_data_main() {
            return variant_data_main;
        }

        public List<VariantDataMain> getSizes() {
            return sizes;
        }

        public String getSelectedSize() {
            return selectedSize;
        }

        public void setSelectedSize(String selectedSize) {
            this.selectedSize = selectedSize;
        }

        public String getImage_link() {
            return image_link;
        }

        public String getText() {
            return text;
        }

        public String getFilters_link() {
            return filters_link;
        }

    /**
     * Returns the same product_id value as getProduct_id.
     */
    public String getFacebookProductId() {
            return product_id;
        }
    }
    /**
     * Holds one image entry as a single string field named product.
     */
    public static class Image implements Serializable {
        private String product;

        public String getProduct() {
            return product;
        }
    }
    /**
     * Every field is a string, including discount and expires_in, so numeric use needs parsing;
     * there are no setters.
     */
    public static class Promotion implements Serializable {
        private String title;
        private String description;
        private String image;
        private String url;
        private String position;
        private String expires_in;
        private String collection_type;
        private String condition;
        private String promotion_type;
        private String discount;
        private String coupon_text;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getPosition() {
            return position;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public String getCollection_type() {
            return collection_type;
        }

        public String getCondition() {
            return condition;
        }

        public String getPromotion_type() {
            return promotion_type;
        }

        public String getDiscount() {
            return discount;
        }

        public String getCoupon_text() {
            return coupon_text;
        }
    }
    /**
     * Offer details for a product or a variant; available and price are the only non-string
     * fields.
     */
    public static class CouponOffer implements Serializable {
        private boolean available;
        private String coupon_tag;
        private String final_price;
        private String final_discount_offer;
        private String final_expires_at;
        private String expire_text;
        private String detailed_message;
        /**
         * An int, while final_price is text, so the two cannot be compared without parsing
         * final_price.
         */
        private int price;

        public boolean isAvailable() {
            return available;
        }

        public String getCoupon_tag() {
            return coupon_tag;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getFinal_discount_offer() {
            return final_discount_offer;
        }

        public String getFinal_expires_at() {
            return final_expires_at;
        }

        public String getExpire_text() {
            return expire_text;
        }

        public String getDetailed_message() {
            return detailed_message;
        }

        public int getPrice() {
            return price;
        }
    }
    /**
     * One filter group with a name, its values, a count and two flags; each field has a setter, so
     * a group can be built or changed in code.
     */
    public static class FilterNew implements Serializable {
        private String filterName;
        /**
         * Each value carries its own selected flag, separate from the group's flag; setting one
         * leaves the other unchanged.
         */
        private List<FilterEachItem> filterValues;
        private int count;
        private boolean selected;
        private boolean imagePresent;

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public List<FilterEachItem> getFilterValues() {
            return filterValues;
        }

        public void setFilterValues(List<FilterEachItem> filterValues) {
            this.filterValues = filterValues;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isImagePresent() {
            return imagePresent;
        }

        public void setImagePresent(boolean imagePresent) {
            this.imagePresent = imagePresent;
        }
    }
    /**
     * One filter value; only its selected flag can be changed after creation.
     */
    public static class FilterEachItem implements Serializable {
        private String id;
        private String label;
        private String hexstring;
        private String image;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getHexstring() {
            return hexstring;
        }

        public String getImage() {
            return image;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
    /**
     * Wraps a list of sort options; setSortItems replaces the whole list.
     */
    public static class Sort implements Serializable {
        private List<SortEachItem> sortItems;

        public List<SortEachItem> getSortItems() {
            return sortItems;
        }

        public void setSortItems(List<SortEachItem> sortItems) {
            this.sortItems = sortItems;
        }
    }
    /**
     * One sort option; id, value and selected each have a setter.
     */
    public static class SortEachItem implements Serializable {
        private String id;
        private String value;
        /**
         * Setting one option's flag leaves the other options' flags untouched.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
    /**
     * A label and value pair, each set through its own setter.
     */
    public static class SizeInfo implements Serializable {
        private String label;
        private String value;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * One variant's pricing: its id is an int, unlike the product's String id, and each variant
     * can carry its own coupon offer.
     */
    public static class VariantDataMain implements Serializable {
        private int id;
        private String variant_key;
        private String price;
        private String original_price;
        private int discount;
        private CouponOffer coupon_offer;

        public int getId() {
            return id;
        }

        public String getVariant_key() {
            return variant_key;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public int getDiscount() {
            return discount;
        }

        public CouponOffer getCoupon_offer() {
            return coupon_offer;
        }
    }
    /**
     * The listing's in-app notification: an int id, with title, description, image and url as
     * text.
     */
    public static class InAppNotif implements Serializable {
        private int id;
        private String notification_title;
        private String notification_description;
        private String notification_image;
        private String notification_url;

        public int getId() {
            return id;
        }

        public String getNotification_title() {
            return notification_title;
        }

        public String getNotification_description() {
            return notification_description;
        }

        public String getNotification_image() {
            return notification_image;
        }

        public String getNotification_url() {
            return notification_url;
        }
    }
    /**
     * An image and a target url; StoreItem has the same shape but is a distinct type, so the deal
     * and store lists cannot be swapped.
     */
    public static class DealItem implements Serializable {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
    /**
     * The same image and url pair as DealItem, used as the element type of category_store.
     */
    public static class StoreItem implements Serializable {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
