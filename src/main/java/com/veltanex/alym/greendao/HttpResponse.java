/*
 * Row holder for the HTTP_RESPONSE cache table; HttpResponseDao builds it through the
 * four-argument constructor when reading rows and writes the new row id back after an insert.
 */
package com.veltanex.alym.greendao;

/**
 * 缓存的HTTP应答（greenDAO实体，表HTTP_RESPONSE）
 */
public class HttpResponse {

	private Long id;
	private String url;
	private String response;
	/**
	 * Boxed like id, so a NULL column reads back as null instead of 0.
	 */
	private Long time;

	public HttpResponse() {
	}

	public HttpResponse(Long id, String url, String response, Long time) {
		this.id = id;
		this.url = url;
		this.response = response;
		this.time = time;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
