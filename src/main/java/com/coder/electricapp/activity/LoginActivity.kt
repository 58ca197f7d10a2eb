/*
 * Runs phone-number login as a three-step flow inside one activity. LoginScreen holds the step
 * index, phone number and verification code in remembered state. It passes them down to three
 * stateless step composables, which report user actions back through callbacks. Sending the code
 * and verifying it run as suspend calls launched from the screen's coroutine scope. Those calls
 * receive callbacks that fill in the code, move to the next step, or close the page. LoginTitle
 * and LoginButton give the steps a shared heading layout and primary button.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.LoginAgreementGray
import com.coder.electricapp.ui.theme.LoginInputBorderGray
import com.coder.electricapp.ui.theme.LoginInputTextDark
import com.coder.electricapp.ui.theme.LoginPlaceholderGray
import com.coder.electricapp.ui.theme.LoginStepActiveBlue
import kotlinx.coroutines.launch

/**
 * Hosts LoginScreen and ties its back action to finish(), so both the back icon and a successful
 * login close this activity.
 */
class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing is set up before setContent; the Scaffold's innerPadding then keeps
        // the content clear of the system bars.
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                LoginScreen(
                    onBack = { 
                        // 返回功能：结束当前Activity
                        finish()
                    }
                )
            }
        }
    }
}

/**
 * 登录页面：一键登录 → 输入手机号 → 输入验证码。
 * 获取验证码后进入验证码步骤（返回的验证码自动填入），登录成功后调用 onBack 关闭页面。
 */
@Composable
fun LoginScreen(onBack: () -> Unit = {}) {
    // Read here during composition because the launched coroutines below cannot read composition
    // locals themselves.
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when LoginScreen leaves the composition,
    // which also ends a pending send or verify call.
    val coroutineScope = rememberCoroutineScope()
    // 0 一键登录，1 输入手机号，2 输入验证码
    var step by remember { mutableIntStateOf(0) }
    // Kept at screen level, so the number survives moves between steps. Because it uses remember
    // rather than rememberSaveable, it is lost when the activity is recreated.
    var phoneNumber by remember { mutableStateOf("") }
    var verificationCode by remember { mutableStateOf("") }

    Scaffold(containerColor = Color.White) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // 返回按钮：关闭登录页面
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "返回",
                modifier = Modifier.padding(20.dp).size(20.dp).clickable { onBack() },
                tint = Color.Black
            )
            // Both step-0 buttons lead to step 1. Any value other than 0 or 1 shows the code step,
            // so step 2 is reached only through the onNextStep callback.
            when (step) {
                // 没有运营商一键登录 SDK，一键登录同样走短信验证码登录
                0 -> OneKeyLoginContentScrollable(
                    onLoginClick = { step = 1 },
                    onPhoneLoginClick = { step = 1 }
                )
                1 -> PhoneInputContentScrollable(
                    phoneNumber = phoneNumber,
                    onPhoneNumberChange = { phoneNumber = it },
                    onNextClick = {
                        coroutineScope.launch {
                            // The two callbacks are this call's only way to change screen state:
                            // one writes the returned code into verificationCode, the other sets
                            // step to 2.
                            sendVerificationCodeAndFill(
                                context,
                                phoneNumber,
                                onVerificationCodeReceived = { verificationCode = it },
                                onNextStep = { step = 2 }
                            )
                        }
                    },
                    onBackClick = { step = 0 }
                )
                else -> VerificationCodeContentScrollable(
                    phoneNumber = phoneNumber,
                    verificationCode = verificationCode,
                    onVerificationCodeChange = { verificationCode = it },
                    onLoginClick = {
                        coroutineScope.launch {
                            // onBack is passed as the success step, so a completed login closes
                            // the page the same way the back icon does.
                            verifyQuickLogin(verificationCode, context, phoneNumber, onNextStep = onBack)
                        }
                    }
                )
            }
        }
    }
}

/**
 * 一键登录步骤
 */
@Composable
fun OneKeyLoginContentScrollable(onLoginClick: () -> Unit, onPhoneLoginClick: () -> Unit) {
    // Vertical scrolling keeps both buttons reachable on short screens or when the keyboard is
    // open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(60.dp))
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = "logo",
            modifier = Modifier.size(80.dp)
        )
        Spacer(modifier = Modifier.height(40.dp))
        Image(
            painter = painterResource(id = R.drawable.cn_mobile),
            contentDescription = "中国移动认证",
            modifier = Modifier.height(24.dp)
        )
        Spacer(modifier = Modifier.height(40.dp))
        LoginButton(text = "一键登录", onClick = onLoginClick)
        Spacer(modifier = Modifier.height(16.dp))
        // Matches LoginButton's width, 50dp height and 25dp corner radius so the two options line
        // up as a pair.
        OutlinedButton(
            onClick = onPhoneLoginClick,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(25.dp),
            border = BorderStroke(1.dp, LoginInputBorderGray),
            content = ComposableSingletonsLoginActivityKt.useOtherPhoneNumberButtonLabel
        )
    }
}

/**
 * 输入手机号步骤
 */
@Composable
fun PhoneInputContentScrollable(
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    onNextClick: () -> Unit,
    onBackClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 30.dp)
    ) {
        LoginTitle(title = "手机号登录", subtitle = "请输入手机号码获取验证码")
        // The value is controlled from outside: each keystroke goes through onPhoneNumberChange,
        // and the field shows whatever LoginScreen stores.
        BasicTextField(
            value = phoneNumber,
            onValueChange = onPhoneNumberChange,
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, LoginInputBorderGray, RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            textStyle = TextStyle(fontSize = 16.sp, color = LoginInputTextDark),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (phoneNumber.isEmpty()) {
                    // The placeholder is drawn only while the stored number is empty and sits
                    // under innerTextField, which still receives input.
                    Text(text = "请输入手机号", fontSize = 16.sp, color = LoginPlaceholderGray)
                }
                innerTextField()
            }
        )
        Spacer(modifier = Modifier.height(40.dp))
        LoginButton(text = "获取验证码", onClick = onNextClick)
        Spacer(modifier = Modifier.height(16.dp))
        // Returns to step 0 without clearing phoneNumber, so the number is still there if the user
        // comes back.
        Text(
            text = "返回一键登录",
            modifier = Modifier.align(Alignment.CenterHorizontally).clickable { onBackClick() },
            fontSize = 14.sp,
            color = LoginAgreementGray
        )
    }
}

/**
 * 输入验证码步骤：输入框本身透明，6 个格子显示已输入的数字
 */
@Composable
fun VerificationCodeContentScrollable(
    phoneNumber: String,
    verificationCode: String,
    onVerificationCodeChange: (String) -> Unit,
    onLoginClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 30.dp)
    ) {
        LoginTitle(title = "输入验证码", subtitle = "验证码已发送至 $phoneNumber")
        // The text field is layered over the six cells and fills the same 48dp box. Taps and
        // typing therefore go to the field, while the cells only display its value.
        Box(modifier = Modifier.fillMaxWidth().height(48.dp)) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // A cell's border turns blue when its index equals the code length. For example,
                // with "12" entered, cell 2 (the third) is highlighted; with all six digits
                // entered, no cell is.
                repeat(6) { index ->
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .border(
                                1.dp,
                                if (index == verificationCode.length) LoginStepActiveBlue else LoginInputBorderGray,
                                RoundedCornerShape(6.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // getOrNull gives an empty cell for positions past the end of the code
                        // instead of throwing.
                        Text(
                            text = verificationCode.getOrNull(index)?.toString() ?: "",
                            fontSize = 20.sp,
                            color = LoginInputTextDark
                        )
                    }
                }
            }
            // take(6) trims longer input such as a paste of "1234567" to "123456". The keyboard
            // type only picks which keyboard appears, so the handler itself checks length and
            // nothing else.
            BasicTextField(
                value = verificationCode,
                onValueChange = { onVerificationCodeChange(it.take(6)) },
                modifier = Modifier.fillMaxSize(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                decorationBox = ComposableSingletonsLoginActivityKt.hiddenCodeFieldDecorationBox
            )
        }
        Spacer(modifier = Modifier.height(40.dp))
        LoginButton(text = "登录", onClick = onLoginClick)
    }
}

/**
 * Adds fixed spacing above (40dp) and below (32dp), so each step's content starts at the same
 * height.
 */
@Composable
private fun LoginTitle(title: String, subtitle: String) {
    Spacer(modifier = Modifier.height(40.dp))
    Text(text = title, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = LoginInputTextDark)
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = subtitle, fontSize = 14.sp, color = LoginAgreementGray)
    Spacer(modifier = Modifier.height(32.dp))
}

@Composable
private fun LoginButton(text: String, onClick: () -> Unit) {
    // The filled primary button shared by all three steps, stretched to full width with a 25dp
    // corner radius.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(25.dp),
        colors = ButtonDefaults.buttonColors(containerColor = LoginStepActiveBlue)
    ) {
        Text(text = text, fontSize = 16.sp, fontWeight = FontWeight.Medium, color = Color.White)
    }
}
