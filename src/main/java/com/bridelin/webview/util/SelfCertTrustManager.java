package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that accepts a server certificate with a single certificate in the chain,
 * as long as that certificate is within its validity period. Longer chains are checked
 * by the default trust manager.
 * 
 * <b>This class is NOT secure against man in the middle attacks. </b>It only checks the validity
 * period of a single certificate.
 * 
 * <b>This class does not support client authentication.</b> 
 *
 */
public class SelfCertTrustManager implements X509TrustManager {
	
	private X509TrustManager m_base;
	
	public SelfCertTrustManager() throws NoSuchAlgorithmException, KeyStoreException{
			TrustManagerFactory l_fact = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			l_fact.init((KeyStore) null);
			TrustManager l_trustManagers[] = l_fact.getTrustManagers();
			if(l_trustManagers.length == 0){
				throw new NoSuchAlgorithmException();
			}
			// Only the first trust manager is used. It must be an X509TrustManager, or this cast
			// fails.
			m_base = (X509TrustManager)l_trustManagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] p_chain, String p_authType) throws CertificateException {
		// Client checks go straight to the default manager.
		m_base.checkClientTrusted(p_chain, p_authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] p_chain, String p_authType) throws CertificateException {
		// A single-certificate chain passes when its validity period covers the current time, and
		// no other check is made. Expired or not-yet-valid certificates throw. Null and longer
		// chains are left to the default manager.
		if(p_chain != null && p_chain.length == 1){
			//TODO: won't this blame on expired even if the cert doesn't match, which is a problem we can fix with a user prompt.
			p_chain[0].checkValidity();
		}else{
			m_base.checkServerTrusted(p_chain, p_authType);
		}		
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return m_base.getAcceptedIssuers();
	}
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/SelfCertTrustManager.java#1 $");
	}
}
