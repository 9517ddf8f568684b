/*
 * Serializable order description that builds the orderDetails JSON, pulling in each Item and
 * Address through their own JSON builders. amount and currency are written by default and the
 * other scalar fields only when set. The lists and the UDF map become arrays or a nested object
 * whenever they are non-null.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetails
  implements Serializable
{
  private double amount;
  private List<Address> addresses;
  private Date consumptionTime;
  /**
   * Defaults to "Rs", so currency is written unless setCurrency(null) is called.
   */
  private String currency = "Rs";
  private final String className = OrderDetails.class.getName();
  private String description;
  private String merchantTxnRef;
  private Map<String, String> udfParameters = null;
  private List<Item> items;
  
  public double getAmount()
  {
    return this.amount;
  }
  
  public void setAmount(double amount)
  {
    this.amount = amount;
  }
  
  public List<Address> getAddresses()
  {
    return this.addresses;
  }
  
  public void setAddresses(List<Address> addresses)
  {
    this.addresses = addresses;
  }
  
  public List<Item> getItems()
  {
    return this.items;
  }
  
  public void setItems(List<Item> items)
  {
    this.items = items;
  }
  
  public Date getConsumptionTime()
  {
    return this.consumptionTime;
  }
  
  public void setConsumptionTime(Date consumptionTime)
  {
    this.consumptionTime = consumptionTime;
  }
  
  public Map<String, String> getUdfParameters()
  {
    return this.udfParameters;
  }
  
  public void setUdfParameters(Map<String, String> udfParameters)
  {
    this.udfParameters = udfParameters;
  }
  
  public String getCurrency()
  {
    return this.currency;
  }
  
  public void setCurrency(String currency)
  {
    this.currency = currency;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String getMerchantTxnRef()
  {
    return this.merchantTxnRef;
  }
  
  public void setMerchantTxnRef(String merchantTxnRef)
  {
    this.merchantTxnRef = merchantTxnRef;
  }
  
  public JSONObject getOrderDetailsJSON()
  {
    JSONObject object;
    try
    {
      object = new JSONObject();
      object.put("amount", this.amount);
      if (this.consumptionTime != null) {
        // Date.toString gives Java's default local form, like "EEE MMM dd HH:mm:ss zzz yyyy", not
        // ISO 8601 or epoch milliseconds.
        object.put("consumptionTime", getConsumptionTime().toString());
      }
      if (getDescription() != null) {
        object.put("description", getDescription());
      }
      if (getMerchantTxnRef() != null) {
        object.put("merchantTxnRef", getMerchantTxnRef());
      }
      if (this.currency != null) {
        object.put("currency", getCurrency());
      }
      if (getItems() != null)
      {
        JSONArray itemsArray = new JSONArray();
        // An item whose JSON build failed is skipped, so the array can be shorter than the list:
        // three items, one with a NaN price, give two entries. A null element throws a
        // NullPointerException, which the catch below turns into a null result for the whole
        // order.
        for (Item item : this.items)
        {
          JSONObject itemJSON = item.getItemJSON();
          if (itemJSON != null) {
            itemsArray.put(itemJSON);
          }
        }
        object.put("items", itemsArray);
      }
      if (getAddresses() != null)
      {
        JSONArray addressesArray = new JSONArray();
        // Addresses follow the same skip-on-null rule as items.
        for (Address address : this.addresses)
        {
          JSONObject addressJSON = address.getAddressJSON();
          if (addressJSON != null) {
            addressesArray.put(addressJSON);
          }
        }
        object.put("addresses", addressesArray);
      }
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
      DortarixLogger.logException(this.className, "Exception while constructing order Details json ", e);
      // DortarixLaterParams then leaves orderDetails out entirely.
      object = null;
    }
    return object;
  }
}
