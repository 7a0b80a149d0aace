package com.velvano.mobile.voip.sip;

import org.apache.commons.codec.digest.DigestUtils;

// RFC 2617 digest response without qop: H(H(user:realm:password):nonce:H(method:uri))
public class Authentication {
	private String realm;
	private String userName;
	private String uri;
	private String nonce;
	private String password;
	private String method;
	private String algorithm;

	public void initialize(String realm, String userName, String uri, String nonce, String password,
			String method, String cnonce, String algorithm) {
		this.realm = realm;
		this.userName = userName;
		this.uri = uri;
		this.nonce = nonce;
		this.password = password;
		this.method = method;
		this.algorithm = algorithm;
	}

	public String generateResponse() {
		DigestUtils digest = new DigestUtils(algorithm);
		String ha1 = digest.digestAsHex(userName + ":" + realm + ":" + password);
		String ha2 = digest.digestAsHex(method.toUpperCase() + ":" + uri);
		return digest.digestAsHex(ha1 + ":" + nonce + ":" + ha2);
	}
}
