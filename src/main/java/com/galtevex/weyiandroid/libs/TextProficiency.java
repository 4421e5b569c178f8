package com.galtevex.weyiandroid.libs;

/**
 * Language proficiency levels
 */
public enum TextProficiency {

	/**
	 * A native speaker
	 */
	Native,
	/**
	 * Near native speaker
	 */
	NearNative,
	/**
	 * A proficient speaker
	 */
	Proficient,
	/**
	 * Very good command of the language
	 */
	VeryGoodCommand,
	/**
	 * Good command of the language
	 */
	GoodCommand,
	/**
	 * Basic knowledge of the language
	 */
	Basic;
	
}
