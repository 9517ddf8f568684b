/*
 * Top-level request object that gathers merchant, order, customer and extra UDF data into one
 * JSONObject. getDortarixLaterParamsJSON calls OrderDetails.getOrderDetailsJSON and
 * Customer.getCustomerJSON, which in turn pull in the Item and Address JSON, so the whole payload
 * comes from one call on this object. Each nested builder returns null on failure, and a null
 * there only drops that key instead of failing the whole payload.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class DortarixLaterParams
  implements Serializable
{
  private final String className = DortarixLaterParams.class.getName();
  private Customer customer;
  /**
   * Written under the key merchantLogoUrl, not logoUrl.
   */
  private String logoUrl;
  private String merchantId;
  private OrderDetails orderDetails;
  /**
   * Optional free-form key/value pairs; when null, no udfParams key is written.
   */
  private Map<String, String> udfParameters = null;
  
  public Map<String, String> getUdfParameters()
  {
    return this.udfParameters;
  }
  
  public void setUdfParameters(Map<String, String> udfParameters)
  {
    this.udfParameters = udfParameters;
  }
  
  public void setLogoUrl(String url)
  {
    this.logoUrl = url;
  }
  
  public String getLogoUrl()
  {
    return this.logoUrl;
  }
  
  public Customer getCustomer()
  {
    return this.customer;
  }
  
  public void setCustomer(Customer customer)
  {
    this.customer = customer;
  }
  
  public String getMerchantId()
  {
    return this.merchantId;
  }
  
  public void setMerchantId(String merchantId)
  {
    this.merchantId = merchantId;
  }
  
  public OrderDetails getOrderDetails()
  {
    return this.orderDetails;
  }
  
  public void setOrderDetails(OrderDetails orderDetails)
  {
    this.orderDetails = orderDetails;
  }
  
  public JSONObject getDortarixLaterParamsJSON()
  {
    JSONObject object;
    try
    {
      object = new JSONObject();
      if (getMerchantId() != null) {
        object.put("merchantId", getMerchantId());
      }
      if (getLogoUrl() != null) {
        object.put("merchantLogoUrl", getLogoUrl());
      }
      if (getOrderDetails() != null)
      {
        JSONObject orderDetailsJSON = getOrderDetails().getOrderDetailsJSON();
        if (orderDetailsJSON != null) {
          object.put("orderDetails", orderDetailsJSON);
        }
      }
      if (getCustomer() != null)
      {
        JSONObject customerJSON = getCustomer().getCustomerJSON();
        if (customerJSON != null) {
          object.put("customerInfo", customerJSON);
        }
      }
      if (getUdfParameters() != null)
      {
        getUdfParameters();
        JSONObject udfJSON = new JSONObject();
        // Entries with a null key or value are skipped, e.g. {a=1, b=null} gives udfParams
        // {"a":"1"}. A non-null but empty map still writes an empty udfParams object.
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
      // A failure at this level discards the whole payload and returns null, while a nested
      // failure only drops one key.
      DortarixLogger.logException(this.className, "Exception while constructing juspaylater params json ", e);
      object = null;
    }
    return object;
  }
}
