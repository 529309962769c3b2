package com.welreto.server.api.mobile.user.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;

import java.io.Serializable;
import java.util.List;

/**
 * Login result. On success the wrapper passes it to LoginCallback.onSuccess with token, features
 * and user id as the server filled them.
 */
public class LoginResponseVO extends BaseResponseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** Provided access token for further authentication. */
	private String accessToken;
	
	/** List of enabled features. */
	private List<String> features;
	
	/** Identifier of authenticated user. */
	private Long userId;
	
	/** Calling parent constructor. */
	public LoginResponseVO() {
		super();
	}

	/**
	 * Constructor with fields initialization.
	 *
     * @param features - list of enabled features
	 * @param accessToken - provided access token
	 * @param userId - authenticated user's identifier
	 */
	public LoginResponseVO(List<String> features, String accessToken, Long userId) {
		// Runs the no-argument constructor first, so parent setup happens before these fields are
		// assigned.
		this();
		// The list is stored by reference, so later changes made by the caller show through
		// getFeatures.
		this.features = features;
		this.accessToken = accessToken;
		this.userId = userId;
	}

	/** Getters and setters. */
	public String getAccessToken() {
		return accessToken;
	}

    /** Returns list of enabled features. */
    public List<String> getFeatures() {
        return features;
    }
	
	/** Returns identifier of authenticated user. */
	public Long getUserId() {
		// Returns null if the server sent no user id.
		return userId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

    /** Sets list of enabled features. */
    public void setFeatures(List<String> features) {
        this.features = features;
    }

	/** Sets identifier of authenticated user. */
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
