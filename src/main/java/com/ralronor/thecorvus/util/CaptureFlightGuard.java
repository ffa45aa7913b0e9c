/*
 * Single-method contract for classes implementing corvus$clearCaptureFloating.
 */
package com.ralronor.thecorvus.util;

public interface CaptureFlightGuard {
	void corvus$clearCaptureFloating();
}
