/*
 * Shows the signed-in user's open bookings in a swipe list and lets the user act on each row
 * through swipe buttons. Each time the screen resumes, it reloads the list from the server and
 * keeps only states 0, 1 and 2. The adapter's view type for a row decides which buttons its swipe
 * menu shows and what a tap does. Cancel, reject and accept each ask for confirmation before
 * posting their request. Pay collects an email and a card, gets a Stripe token, and then posts the
 * token with the booking. The chosen booking is handed to later steps and other screens through
 * the static Commons.bookingModel, so it must be set before anything reads it.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravonor.learnme.R;
import com.bravonor.learnme.buyer.RefundActivity;
import com.bravonor.learnme.commons.adapter.BookingAdapter;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.BookingModel;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BookActivity extends BaseActivity {
	SwipeMenuListView listView;
	public BookingAdapter bookingAdapter;
	/**
	 * Rows for the list. Menu and item positions index straight into this list, so it must stay in
	 * the same order as the rows the adapter shows.
	 */
	ArrayList<BookingModel> bookingModels = new ArrayList<>();
	AVLoadingIndicatorView progressBar;
	Button btnPay;
	EditText editEmail;
	/**
	 * The email from the card dialog is kept here because paymentProcess reads it later, after
	 * Stripe returns a token.
	 */
	String email;
	/**
	 * True while a token or payment request is in flight. It is set just before createToken and
	 * cleared on each failure path and on any payment response, so repeated Pay taps start only
	 * one request.
	 */
	boolean paymentRequest=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		setupUI(findViewById(R.id.activity), this);
		progressBar = findViewById(R.id.loading_bar);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Finishes this screen after opening the history screen, so going back from history does
		// not return here.
		findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(BookActivity.this, BookHistoryActivity.class));
				finish();
			}
		});

		// Created once here. onLoadBooking fills it with data and attaches it to the list.
		bookingAdapter = new BookingAdapter(this);

		listView =
				findViewById(R.id.booking_list);
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setOpenInterpolator(new BounceInterpolator());
		// Builds each row's swipe menu. All four buttons, each 70 dp wide, are created every time,
		// but only the ones the row's view type needs are added.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// pay item
				SwipeMenuItem openItem = new SwipeMenuItem(
						BookActivity.this);
				// set item width
				openItem.setWidth(dp2px( 70));
				// set a icon
				openItem.setIcon(R.drawable.pay_set);
				openItem.setBackground(R.drawable.menu_back);
				// cancel item
				SwipeMenuItem openItem1 = new SwipeMenuItem(
						BookActivity.this);
				// set item width
				openItem1.setWidth(dp2px( 70));
				// set a icon
				openItem1.setIcon(R.drawable.cancel_set);
				openItem1.setBackground(R.drawable.menu_back);

				// reject item
				SwipeMenuItem openItem2 = new SwipeMenuItem(
						BookActivity.this);
				// set item width
				openItem2.setWidth(dp2px( 70));
				// set a icon
				openItem2.setIcon(R.drawable.reject_set);
				openItem2.setBackground(R.drawable.menu_back);

				// accept item
				SwipeMenuItem openItem3 = new SwipeMenuItem(
						BookActivity.this);
				// set item width
				openItem3.setWidth(dp2px(70));
				// set a icon
				openItem3.setIcon(R.drawable.accept_set);
				openItem3.setBackground(R.drawable.menu_back);

				// add to menu

				switch (menu.getViewType()) {
					case 0:
						menu.addMenuItem(openItem1);
						break;
					case 1:
						menu.addMenuItem(openItem);
						menu.addMenuItem(openItem1);

						break;
					case 2:
						menu.addMenuItem(openItem2);

						break;
					case 3:
						menu.addMenuItem(openItem3);
						menu.addMenuItem(openItem2);
						break;
				}

			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// index is the button's place in the menu built above, so the cases here must match the
		// creator's order. For example, type 3 with index 1 is reject.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (menu.getViewType()) {
					case 0:
						// Type 0 has a single button, so index is not checked. A booking in state
						// "2" opens the refund screen with content "cancel" instead of being
						// removed directly; that screen receives the booking through
						// Commons.bookingModel.
						if(bookingModels.get(position).getState().equals("2"))
						{
							Commons.bookingModel=bookingModels.get(position);
							Intent intent = new Intent(BookActivity.this, RefundActivity.class);
							intent.putExtra("content","cancel");
							startActivity(intent);
						}else {
							removeBooking(bookingModels.get(position).getId(), "cancel", position);
						}
						break;
					case 1:
						switch (index) {
							case 0:
								// pay
								Commons.bookingModel=bookingModels.get(position);
								inputCardInfo();
								break;
							case 1:
								// cancel
								removeBooking(bookingModels.get(position).getId(), "cancel", position);
								break;
						}

						break;
					case 2:
						// Same split as type 0: state "2" goes to the refund screen, this time
						// with content "reject"; any other state is removed after confirmation.
						if(bookingModels.get(position).getState().equals("2"))
						{
							Commons.bookingModel=bookingModels.get(position);
							Intent intent = new Intent(BookActivity.this, RefundActivity.class);
							intent.putExtra("content","reject");
							startActivity(intent);
						}else {
							removeBooking(bookingModels.get(position).getId(), "reject", position);
						}
						break;
					case 3:
						switch (index) {
							case 0:
								// accept
								acceptBooking(bookingModels.get(position).getId(),"accept",bookingModels.get(position).getBuyer_id(),bookingModels.get(position).getBuyer_name(),bookingModels.get(position).getSeller_name(),bookingModels.get(position).getService_name());
								break;
							case 1:
								// reject
								removeBooking(bookingModels.get(position).getId(), "reject", position);
								break;
						}

						break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getId() == R.id.imv_menu) {
					showToast("werwerwer");
				}

				Log.d("viewID=0==>", String.valueOf(view.getId()));
				Log.d("viewID==1=>", String.valueOf(parent.getId()));
				Log.d("viewID==2=>", String.valueOf(parent.getSelectedItemId()));
				// Hands the tapped booking to the detail screen through Commons.bookingModel.
				Commons.bookingModel=bookingModels.get(position);
				startActivity(new Intent(BookActivity.this,BookDetailActivity.class));
			}
		});

		// Swipe and menu state events are only logged.
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				Log.d("position=start=", String.valueOf(position));
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				Log.d("position=end=", String.valueOf(position));
				// swipe end
			}
		});
		listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
				Log.d("position=open=", String.valueOf(position));
			}

			@Override
			public void onMenuClose(int position) {
				Log.d("position=close=", String.valueOf(position));
			}
		});

	}

	/**
	 * Opens the swipe menu of the row at position from code, as if the user had swiped it.
	 */
	public void swipe(int position) {
		listView.smoothOpenMenu(position);
	}

	/**
	 * Converts dp to pixels for this screen. For example, 70 dp at density 2.0 gives 140 px, and
	 * the int cast drops any fraction.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Fetches bookings using the user's id and type, then rebuilds the rows. It runs on every
	 * resume and after a successful accept or payment.
	 */
	public void onLoadBooking()
	{
		progressBar.setVisibility(View.VISIBLE);
		AndroidNetworking.post(Apis.getBooking)
				.addBodyParameter("user_id", Commons.thisUser.getId())
				.addBodyParameter("type", Commons.thisUser.getType())
				.setTag(this)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response",response.toString());
						progressBar.setVisibility(View.GONE);
						// The list is cleared before parsing, so a reply whose result_code is not
						// "200" leaves it empty. A network error never reaches this point, so the
						// previous rows stay.
						bookingModels.clear();
						try {
							// getString turns a numeric 200 into the string "200", so the code
							// matches whether the server sends a number or a string.
							if(response.getString("result_code").equals("200"))
							{
								JSONArray booking_info=response.getJSONArray("booking_info");
								for (int i=0;i<booking_info.length();i++)
								{
									JSONObject jsonObject = booking_info.getJSONObject(i);

									BookingModel bookingData=new BookingModel();
									bookingData.setId(jsonObject.getString("id"));
									bookingData.setBuyer_id(jsonObject.getString("buyer_id"));
									bookingData.setSeller_id(jsonObject.getString("seller_id"));
									bookingData.setBuyer_name(jsonObject.getString("buyer_name"));
									bookingData.setSeller_name(jsonObject.getString("seller_name"));
									bookingData.setBuyer_picture(jsonObject.getString("buyer_picture"));
									bookingData.setSeller_picture(jsonObject.getString("seller_picture"));
									bookingData.setService_name(jsonObject.getString("service_name"));
									bookingData.setService_time(jsonObject.getString("service_time"));
									bookingData.setService_cost(jsonObject.getString("service_cost"));
									bookingData.setDescription(jsonObject.getString("description"));
									// service_date is parsed to a long and rating to a float from
									// their string form.
									bookingData.setService_date(Long.parseLong(jsonObject.getString("service_date")));
									bookingData.setReason(jsonObject.getString("reason"));
									bookingData.setReview(jsonObject.getString("review"));
									bookingData.setRating(Float.parseFloat(jsonObject.getString("rating")));
									bookingData.setState(jsonObject.getString("state"));
									// only bookings in states 0, 1 and 2 are listed here
									if(bookingData.getState().equals("0")||bookingData.getState().equals("1")||bookingData.getState().equals("2")) {
										bookingModels.add(bookingData);
									}
								}

								bookingAdapter.setDatas(bookingModels);
								// The adapter is attached again on each successful load.
								listView.setAdapter(bookingAdapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("BookingActivity-Catch=>", "Network issue Catch!");
							// A missing key in any entry stops the loop, so rows parsed before
							// that entry stay in the list.
							showToast("Network issue!");
						}
						// the rows follow the list whatever the answer
						bookingAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(ANError error) {
						progressBar.setVisibility(View.GONE);
						Log.d("BookingActivity-error=>", "Network issue error!");
					}
				});
	}
	/**
	 * Asks for confirmation, then posts the booking id to the remove endpoint. content is both the
	 * dialog text and the toast: "cancel" shows "cancel!". On "200" the row at pos is dropped
	 * locally instead of reloading the list.
	 */
	public void removeBooking(String id,String content,int pos)
	{
		View alertLayout= LayoutInflater.from(BookActivity.this).inflate(R.layout.alert_confirm,null,false);
		AlertDialog alertDialog=new AlertDialog.Builder(BookActivity.this).create();
		alertDialog.setView(alertLayout);
		alertDialog.setCancelable(false);
		// A transparent window lets the inflated layout's own background and shape show.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView contentText=alertLayout.findViewById(R.id.tv_content);
		contentText.setText(content);
		Button btnOK=alertLayout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the request, so the result arrives only as a toast.
				alertDialog.dismiss();
				AndroidNetworking.post(Apis.removeBooking)
						.addBodyParameter("id", id)
						.setTag(this)
						.setPriority(Priority.MEDIUM)
						.build()
						.getAsJSONObject(new JSONObjectRequestListener() {
							@Override
							public void onResponse(JSONObject response) {
								progressBar.setVisibility(View.GONE);
								try {
									if(response.getString("result_code").equals("200"))
									{
										showToast(content+"!");
										bookingModels.remove(pos);
										bookingAdapter.notifyDataSetChanged();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									showToast("Network issue!");
								}
							}

							@Override
							public void onError(ANError error) {
								progressBar.setVisibility(View.GONE);
								showToast("Network issue!");
							}
						});
			}
		});
		Button btnCancel=alertLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Confirms, then posts the new state along with the buyer and service details. On "200" it
	 * reloads the whole list, so the row is shown with its new state and matching menu.
	 */
	public void acceptBooking(String id,String content,String buyer_id,String buyer_name,String seller_name,String service_name)
	{
		View alertLayout= LayoutInflater.from(BookActivity.this).inflate(R.layout.alert_confirm,null,false);
		AlertDialog alertDialog=new AlertDialog.Builder(BookActivity.this).create();
		alertDialog.setView(alertLayout);
		alertDialog.setCancelable(false);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView contentText=alertLayout.findViewById(R.id.tv_content);
		TextView tv_alert_title=alertLayout.findViewById(R.id.tv_alert_title);
		tv_alert_title.setVisibility(View.GONE);
		contentText.setText("Confirm Appointment");
		String state;
		// Any content that contains "accept" becomes state "1". Any other value is sent as the
		// state unchanged.
		if(content.contains("accept"))
		{
			state="1";
		}else {
			state=content;
		}
		Button btnOK=alertLayout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				progressBar.setVisibility(View.VISIBLE);
				AndroidNetworking.post(Apis.acceptBooking)
						.addBodyParameter("id", id)
						.addBodyParameter("state", state)
						.addBodyParameter("buyer_id", buyer_id)
						.addBodyParameter("buyer_name", buyer_name)
						.addBodyParameter("seller_name", seller_name)
						.addBodyParameter("service_name", service_name)
						.setTag(this)
						.setPriority(Priority.MEDIUM)
						.build()
						.getAsJSONObject(new JSONObjectRequestListener() {
							@Override
							public void onResponse(JSONObject response) {
								progressBar.setVisibility(View.GONE);
								try {
									if(response.getString("result_code").equals("200"))
									{
										showToast("Accepted!");
										onLoadBooking();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									showToast("Network issue!");
								}
							}

							@Override
							public void onError(ANError error) {
								progressBar.setVisibility(View.GONE);
								showToast("Network issue!");
							}
						});
			}
		});
		Button btnCancel=alertLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Shows the payment dialog with an email field and a Stripe card widget. Pay checks the email
	 * first, then the card, and only then asks Stripe for a token. The token then goes on to
	 * paymentProcess.
	 */
	public void inputCardInfo()
	{
		View pinViewLayout= LayoutInflater.from(BookActivity.this).inflate(R.layout.dialog_input_card_info,null,false);
		AlertDialog pinDialog=new AlertDialog.Builder(BookActivity.this).create();
		pinDialog.setView(pinViewLayout);
		// The dialog is not cancelable, so it closes only through the close icon or after a token
		// arrives.
		pinDialog.setCancelable(false);
		pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		editEmail=pinViewLayout.findViewById(R.id.edit_email);
		ImageView closeView=pinViewLayout.findViewById(R.id.imv_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pinDialog.dismiss();
			}
		});
		btnPay=pinViewLayout.findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				email=editEmail.getText().toString().trim();
				CardInputWidget mCardInputWidget = pinViewLayout.findViewById(R.id.card_stripe);
				Card card = mCardInputWidget.getCard();

				// An empty email, then an invalid one, each shakes the button and returns before
				// the card is looked at.
				if(email.length()==0)
				{
					editEmail.setError("Enter your email");
					btnPay.startAnimation(AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake_error));
					return;
				}
				if(!(validateEmail(email)))
				{
					editEmail.setError("Invalid email");
					btnPay.startAnimation(AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake_error));
					return;
				}
				if (card.validateCard()) {
					// Skips a new token request while one is still in flight.
					if(!paymentRequest) {
						paymentRequest=true;
						try {
							Stripe stripe = new Stripe(getApplicationContext(),getString(R.string.stripe_public_key));
							// createToken answers later through the callback, and the dialog stays
							// open until then. On failure the flag is cleared so Pay can be tried
							// again.
							stripe.createToken(
									card,
									getString(R.string.stripe_public_key),
									new TokenCallback() {
										@Override
										public void onSuccess(Token token) {
											// Send token to the server
											pinDialog.dismiss();
											// Only the token's id is sent on; the card data itself
											// is not posted to the server here.
											paymentProcess(token.getId());
										}

										@Override
										public void onError(Exception error) {
											showToast("Error: " + error.getMessage());
											paymentRequest=false;
										}
									}
							);
						} catch (Exception e) {
							Timber.tag("StripeCardValidation==>").e(e.toString());
							paymentRequest=false;
						}
					}
				} else if (!card.validateNumber()) {

					btnPay.startAnimation(AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake_error));
					showToast("The card number that you entered is invalid.");
				} else if (!card.validateExpiryDate()) {
					btnPay.startAnimation(AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake_error));
					showToast("The expiration date that you entered is invalid.");
				} else if (!card.validateCVC()) {
					btnPay.startAnimation(AnimationUtils.loadAnimation(BookActivity.this, R.anim.shake_error));
					showToast("The CVC that you entered is invalid.");
				}
			}
		});
		pinDialog.show();
	}

	/**
	 * Posts the token with the booking held in Commons.bookingModel and the stored email. On "200"
	 * it reloads the list; otherwise it shows the server's ErrorMessage. Every outcome, including
	 * errors, clears paymentRequest so Pay can be used again.
	 */
	public void paymentProcess(String stripeToken){
		progressBar.setVisibility(View.VISIBLE);
		// The cost is a decimal string turned into cents, so "12.5" becomes 1250. Math.round
		// rather than a cast stops a float product just under a whole number, such as 1998.9999,
		// from dropping to 1998.
		AndroidNetworking.post(Apis.stripe_payment)
				.addBodyParameter("stripe_token", stripeToken)
				.addBodyParameter("booking_id", Commons.bookingModel.getId())
				// amount in cents
				.addBodyParameter("amount", String.valueOf(Math.round(Float.parseFloat(Commons.bookingModel.getService_cost())*100)))
				.addBodyParameter("email", email)
				.addBodyParameter("buyer_id", Commons.bookingModel.getBuyer_id())
				.addBodyParameter("buyer_name", Commons.bookingModel.getBuyer_name())
				.addBodyParameter("seller_id", Commons.bookingModel.getSeller_id())
				.addBodyParameter("seller_name", Commons.bookingModel.getSeller_name())
				.addBodyParameter("service_name", Commons.bookingModel.getService_name())
				.setTag(this)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						progressBar.setVisibility(View.GONE);
						try {
							if(response.getString("result_code").equals("200"))
							{
								showToast("Accepted!");
								onLoadBooking();
								paymentRequest=false;
							}else{
								showToast(response.getString("ErrorMessage"));
								paymentRequest=false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							paymentRequest=false;
							Log.d("stripe===catch==>", e.toString());
						}
					}

					@Override
					public void onError(ANError error) {
						progressBar.setVisibility(View.GONE);
						paymentRequest=false;
						Log.d("stripe===error==>", error.toString());
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		onLoadBooking();
	}
}
