package app.core;

/**
 * The ad of a code id has loaded and its AdView can be had.
 */
public class AdLoadEvent extends AdEvent {
	private final String codeId;

	public AdLoadEvent(String codeId) {
		this.codeId = codeId;
	}

	public String getCodeId() {
		return codeId;
	}
}
