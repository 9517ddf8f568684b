/*
 * Serializable customer record whose getCustomerJSON emits only the fields that are set;
 * DortarixLaterParams nests the result under customerInfo.
 */
package in.dortarix.juspaylater;

import in.dortarix.godel.util.DortarixLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class Customer
  implements Serializable
{
  private final String className = Customer.class.getName();
  private String email;
  private String firstName;
  private String id;
  private String lastName;
  private String mobileNumber;
  
  public String getEmail()
  {
    return this.email;
  }
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public void setId(String id)
  {
    this.id = id;
  }
  
  public String getMobileNumber()
  {
    return this.mobileNumber;
  }
  
  public void setMobileNumber(String mobileNumber)
  {
    this.mobileNumber = mobileNumber;
  }
  
  public String getFirstName()
  {
    return this.firstName;
  }
  
  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }
  
  public String getLastName()
  {
    return this.lastName;
  }
  
  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }
  
  /**
   * Keys match the field names (email, id, firstName, lastName, mobileNumber). A null field leaves
   * its key out instead of writing a JSON null, so a customer with only an email set gives
   * {"email": "..."}. Any exception is logged and null is returned, and the caller then omits
   * customerInfo.
   */
  public JSONObject getCustomerJSON()
  {
    JSONObject object;
    try
    {
      object = new JSONObject();
      if (getEmail() != null) {
        object.put("email", String.valueOf(getEmail()));
      }
      if (getId() != null) {
        object.put("id", getId());
      }
      if (getFirstName() != null) {
        object.put("firstName", getFirstName());
      }
      if (getLastName() != null) {
        object.put("lastName", getLastName());
      }
      if (getMobileNumber() != null) {
        object.put("mobileNumber", getMobileNumber());
      }
    }
    catch (Exception e)
    {
      DortarixLogger.logException(this.className, "Error while getting customerInfo ", e);
      object = null;
    }
    return object;
  }
}
