/*
 * Callback contract with paired success and error methods for two user operations: updating user
 * details, answered with an UpdateUserDetailsResponse, and fetching them, answered with a
 * UserDetailsResponse.
 */
package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/** UserManagementListener Interface
 */
public interface UserManagementListener {
    void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse);
    void onUpdateUserDetailsError(IncentivioException exception);
    void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse);
    void onGetUserDetailsError(IncentivioException exception);
}
