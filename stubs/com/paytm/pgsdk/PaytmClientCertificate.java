// Stand-in for Paytm payment gateway's PaytmClientCertificate: a client certificate for the gateway.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
