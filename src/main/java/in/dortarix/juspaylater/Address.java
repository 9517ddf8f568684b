/*
 * Serializable holder for one address that turns its non-null fields into a JSONObject, which
 * OrderDetails collects into its addresses array.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class Address
  implements Serializable
{
  /**
   * Instance field used only as the log tag.
   */
  private final String className = Address.class.getName();
  private String street;
  private String type;
  private String city;
  private String state;
  private String pincode;
  
  public String getType()
  {
    return this.type;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public String getStreet()
  {
    return this.street;
  }
  
  public void setStreet(String street)
  {
    this.street = street;
  }
  
  public String getCity()
  {
    return this.city;
  }
  
  public void setCity(String city)
  {
    this.city = city;
  }
  
  public String getState()
  {
    return this.state;
  }
  
  public void setState(String state)
  {
    this.state = state;
  }
  
  public String getPincode()
  {
    return this.pincode;
  }
  
  public void setPincode(String pincode)
  {
    this.pincode = pincode;
  }
  
  /**
   * Only non-null fields get a key, so an address with nothing set yields an empty {}. If building
   * fails, the exception is logged and null is returned, and OrderDetails then leaves this address
   * out of its array.
   */
  public JSONObject getAddressJSON()
  {
    JSONObject object;
    try
    {
      object = new JSONObject();
      if (getType() != null) {
        object.put("type", getType());
      }
      if (getPincode() != null) {
        object.put("pincode", this.pincode);
      }
      if (getState() != null) {
        object.put("state", getState());
      }
      if (getCity() != null) {
        object.put("city", getCity());
      }
      if (getStreet() != null) {
        object.put("street", getStreet());
      }
    }
    catch (Exception e)
    {
      DortarixLogger.logException(this.className, "Error while constructing item json", e);
      object = null;
    }
    return object;
  }
}
