package com.tormevel.handicap.widget.pulltofresh;

/**
 * Holder for the refresh Mode and State enums and their integer mappings.
 */
public class StateModeInfo {
	// ===========================================================
	// 刷新的方式，头部，脚部，两者。
	// ===========================================================

	public enum Mode {

		/**
		 * 禁用pulltorefresh，只显示内视图。
		 */
		DISABLED(0x0),
		/**
		 * 仅允许将顶部刷新视图向下拉以刷新数据
		 */
		PULL_DOWN_TO_REFRESH(0x1),
		/**
		 * 仅允许将底部刷新视图向上拉出以刷新数据
		 */
		PULL_UP_TO_REFRESH(0x2),
		/**
		 * 允许将顶部或底部刷新视图拉下以刷新数据
		 */
		BOTH(0x3);

		/**
		 * 将int值转换为{@link Mode}枚举。
		 * 
		 * @param modeInt
		 *            -整数值模式代表什么
		 * @return 对应的模式，未知值返回默认模式
		 */
		public static Mode mapIntToValue(final int modeInt) {
			// Linear scan; an unknown value such as 7 yields PULL_DOWN_TO_REFRESH, not DISABLED.
			for (Mode value : Mode.values()) {
				if (modeInt == value.getIntValue()) {
					return value;
				}
			}
			// If not, return default
			return getDefault();
		}

		/**
		 * @return 默认模式
		 */
		static Mode getDefault() {
			return PULL_DOWN_TO_REFRESH;
		}

		/**
		 * @return 如果此模式允许下拉，则为“true”
		 */
		boolean canPullDown() {
			// BOTH (0x3) combines the pull-down bit 0x1 and the pull-up bit 0x2.
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		/**
		 * @return 如果此模式允许上拉，则为'true'
		 */
		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}

		private int mIntValue;

		/**
		 * Integer values must stay unique, since mapIntToValue returns the first match.
		 */
		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		/**
		 * @return a Integer值
		 */
		int getIntValue() {
			return mIntValue;
		}

	}

	// ===========================================================
	// 刷新时的状态。
	// ===========================================================

	public enum State {

		/**
		 * 不需要刷新的重置状态
		 */
		RESET(0x0),

		/**
		 * pulling to refresh 刷新
		 */
		PULL_TO_REFRESH(0x1),

		/**
		 * 释放以刷新
		 */
		RELEASE_TO_REFRESH(0x2),

		/**
		 * 刷新过程中
		 */
		REFRESHING(0x8),

		/**
		 * manually refreshing 手动刷新
		 */
		MANUAL_REFRESHING(0x9);

		private int mIntValue;

		State(int intValue) {
			mIntValue = intValue;
		}

		/**
		 * @return The Integer值
		 */
		int getIntValue() {
			return mIntValue;
		}

		/**
		 * Unmatched integers fall back to RESET, e.g. 3 maps to RESET.
		 */
		public static State mapIntToValue(final int stateInt) {
			for (State value : State.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			// If not, return default
			return RESET;
		}
	}
}
