package com.milelix.ui.page;

public class UserListPage extends Page
{
}
