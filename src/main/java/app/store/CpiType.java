/*
 * Maps integer codes to CPI types and back; fromCode returns NO_CPI for any unknown code, such as
 * 7.
 */
package app.store;

public enum CpiType {
	ME_CPI(1),
	ME_EVENT(2),
	ADBRIDX_CPI(3),
	NO_CPI(0);

	private final int code;

	private CpiType(int code) {
		this.code = code;
	}

	public static CpiType fromCode(int code) {
		switch (code) {
		case 1:
			return ME_CPI;

		case 2:
			return ME_EVENT;
			
		case 3:
			return ADBRIDX_CPI;

		}
		
		return CpiType.NO_CPI;
	}

	public int getCode() {
		return this.code;
	}
}
