/*
 * Serializable line item of an order, turned into JSON by getItemJSON, which OrderDetails calls
 * for each entry in its item list.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class Item
  implements Serializable
{
  private final String className = Item.class.getName();
  private String category;
  private String description;
  private String id;
  /**
   * price and quantity are primitives, so they default to 0.0 and are always written, unlike the
   * optional String fields.
   */
  private double price;
  private double quantity;
  private String sku;
  private String unit;
  private Map<String, String> udfParameters = null;
  
  public String getId()
  {
    return this.id;
  }
  
  public void setId(String id)
  {
    this.id = id;
  }
  
  public String getCategory()
  {
    return this.category;
  }
  
  public void setCategory(String category)
  {
    this.category = category;
  }
  
  public double getPrice()
  {
    return this.price;
  }
  
  public void setPrice(double price)
  {
    this.price = price;
  }
  
  public String getUnit()
  {
    return this.unit;
  }
  
  public void setUnit(String unit)
  {
    this.unit = unit;
  }
  
  public double getQuantity()
  {
    return this.quantity;
  }
  
  public void setQuantity(double quantity)
  {
    this.quantity = quantity;
  }
  
  public String getSku()
  {
    return this.sku;
  }
  
  public void setSku(String sku)
  {
    this.sku = sku;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public Map<String, String> getUdfParameters()
  {
    return this.udfParameters;
  }
  
  public void setUdfParameters(Map<String, String> udfParameters)
  {
    this.udfParameters = udfParameters;
  }
  
  public JSONObject getItemJSON()
  {
    JSONObject object;
    try
    {
      object = new JSONObject();
      // org.json rejects NaN and infinite doubles with a JSONException. Such a price or quantity
      // sends control to the catch block, and the item comes back as null.
      object.put("price", this.price);
      object.put("quantity", this.quantity);
      if (getId() != null) {
        object.put("id", getId());
      }
      if (getUnit() != null) {
        object.put("unit", this.unit);
      }
      if (getCategory() != null) {
        object.put("category", getCategory());
      }
      if (getSku() != null) {
        object.put("sku", getSku());
      }
      if (getDescription() != null) {
        object.put("description", getDescription());
      }
      // UDF entries follow the same rule as the order-level map: null keys or values are dropped,
      // and the nested object is written even when it is empty.
      if (getUdfParameters() != null)
      {
        getUdfParameters();
        JSONObject udfJSON = new JSONObject();
        for (Map.Entry<String, String> entry : getUdfParameters().entrySet()) {
          if (entry.getKey() != null && entry.getValue() != null) {
            udfJSON.put(entry.getKey(), entry.getValue());
          }
        }
        object.put("udfParams", udfJSON);
      }
    }
    catch (Exception e)
    {
      DortarixLogger.logException(this.className, "Error while constructing item json", e);
      // A null result tells OrderDetails to leave this item out of its items array.
      object = null;
    }
    return object;
  }
}
