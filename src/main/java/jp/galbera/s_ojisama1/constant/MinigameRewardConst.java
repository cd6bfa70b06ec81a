/*
 * Declares an empty class with no constants or methods.
 */
package jp.galbera.s_ojisama1.constant;

public class MinigameRewardConst
{
}
